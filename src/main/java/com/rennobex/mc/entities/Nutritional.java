/*
 * Carries an item's nutrient amounts, each paired with a _gda value, one string per allergen, plus
 * id, name and created and modified stamps, all as text behind plain getters. It implements
 * Serializable without a declared serialVersionUID, so Java computes the version from the class
 * shape. Adding, removing or retyping a field therefore stops older serialized copies from
 * loading. With no declared constructor or setters, each field stays null until assigned from
 * outside these methods.
 */
package com.rennobex.mc.entities;

import java.io.Serializable;

public class Nutritional implements Serializable {
    private String id;
    private String name;
    /**
     * Amounts and their _gda partners are returned as stored, with no parsing, units or range
     * checks here, so callers parse them before any arithmetic.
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
     * Allergen fields run from gluten to lupin, one String each, returned unchanged and never
     * validated here.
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
     * created and modified are text, not dates, and nothing in this class updates them.
     */
    private String created;
    private String modified;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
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
     * Shows only id, name and the two stamps; nutrients and allergens are omitted and a null field
     * prints as null.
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
