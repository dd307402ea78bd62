/*
 * Holds one menu entry: its id, category id, name, description, nutrient amounts each paired with
 * a _gda value, one string per allergen, and created and modified stamps. The class has no
 * declared constructor or setters, so every field is null until assigned from outside these
 * methods. The getters return the stored text as is.
 */
package com.rennobex.mc.entities;

public class MenuItem {
    /**
     * Every field is a String, so nutrient figures arrive as text and callers must parse them
     * before any arithmetic or comparison.
     */
    private String id;
    private String menu_category_id;
    private String name;
    private String description;
    /**
     * From kj to fibre_gda each amount is followed by its _gda partner; nothing here checks that
     * either parses as a number or that the two agree.
     */
    private String kj;
    private String kj_gda;
    private String energy;
    private String energy_gda;
    private String protein;
    private String protein_gda;
    private String fat;
    private String fat_gda;
    private String carbohydrate;
    private String carbohydrate_gda;
    private String salt;
    private String salt_gda;
    private String saturated_fat;
    private String saturated_fat_gda;
    private String sugars;
    private String sugars_gda;
    private String fibre;
    private String fibre_gda;
    /**
     * From gluten to lupin there is one allergen string each, with no _gda partner and no check on
     * the value.
     */
    private String gluten;
    private String soya;
    private String peanuts;
    private String treenuts;
    private String sesame;
    private String milk;
    private String eggs;
    private String fish;
    private String crustaceans;
    private String celery;
    private String sulphur_dioxide_sulphites;
    private String mustard;
    private String mulluscs;
    private String lupin;
    /**
     * The stamps are plain text, not dates, so sorting or comparing them relies on the caller
     * parsing them.
     */
    private String created;
    private String modified;

    public String getId() {
        return id;
    }

    public String getMenuCategoryId() {
        return menu_category_id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getKj() {
        return kj;
    }

    public String getKjGda() {
        return kj_gda;
    }

    public String getEnergy() {
        return energy;
    }

    public String getEnergyGda() {
        return energy_gda;
    }

    public String getProtein() {
        return protein;
    }

    public String getProteinGda() {
        return protein_gda;
    }

    public String getFat() {
        return fat;
    }

    public String getFatGda() {
        return fat_gda;
    }

    public String getCarbohydrate() {
        return carbohydrate;
    }

    public String getCarbohydrateGda() {
        return carbohydrate_gda;
    }

    public String getSalt() {
        return salt;
    }

    public String getSaltGda() {
        return salt_gda;
    }

    public String getSaturatedFat() {
        return saturated_fat;
    }

    public String getSaturatedFatGda() {
        return saturated_fat_gda;
    }

    public String getSugars() {
        return sugars;
    }

    public String getSugarsGda() {
        return sugars_gda;
    }

    public String getFibre() {
        return fibre;
    }

    public String getFibreGda() {
        return fibre_gda;
    }

    public String getGluten() {
        return gluten;
    }

    public String getSoya() {
        return soya;
    }

    public String getPeanuts() {
        return peanuts;
    }

    public String getTreenuts() {
        return treenuts;
    }

    public String getSesame() {
        return sesame;
    }

    public String getMilk() {
        return milk;
    }

    public String getEggs() {
        return eggs;
    }

    public String getFish() {
        return fish;
    }

    public String getCrustaceans() {
        return crustaceans;
    }

    public String getCelery() {
        return celery;
    }

    public String getSulphurDioxideSulphites() {
        return sulphur_dioxide_sulphites;
    }

    public String getMustard() {
        return mustard;
    }

    public String getMulluscs() {
        return mulluscs;
    }

    public String getLupin() {
        return lupin;
    }

    public String getCreated() {
        return created;
    }

    public String getModified() {
        return modified;
    }

    /**
     * Concatenates only id, name and the two stamps; category, description, nutrients and
     * allergens are left out, and a null field appears as the text null.
     */
    @Override
    public String toString() {
        String str = "(id=" + id+",";
        str += "name=" + name+",";
        str += "created=" + created+",";
        str += "modified=" + modified;

        return str;
    }

}
