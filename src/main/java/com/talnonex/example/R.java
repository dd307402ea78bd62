package com.talnonex.example;

public final class R {
    public static final class attr {
        public static final int backgroundMask=0x7f010001;
        public static final int drawableOff=0x7f010005;
        public static final int drawableOn=0x7f010006;
        public static final int leftBackground=0x7f010008;
        public static final int orientation=0x7f01000a;
        public static final int pushStyle=0x7f01000b;
        public static final int rightBackground=0x7f01000c;
        public static final int switchMinHeight=0x7f010010;
        public static final int switchMinWidth=0x7f010011;
        public static final int switchPadding=0x7f010012;
        public static final int switchTextAppearanceAttrib=0x7f010013;
        public static final int textOff=0x7f010019;
        public static final int textOn=0x7f01001a;
        public static final int textOnThumb=0x7f01001b;
        public static final int thumb=0x7f01001f;
        public static final int thumbExtraMovement=0x7f010020;
        public static final int thumbTextPadding=0x7f010021;
        public static final int track=0x7f010023;
        public static final int trackTextPadding=0x7f010024;
        public static final int typeface=0x7f010025;
		public static final int mySwitchStyleAttr = 0x7f010009;
		public static final int textSize = 0x7f01001d;
		public static final int textColorLink = 0x7f010018;
		public static final int textColorHint = 0x7f010017;
		public static final int textStyle = 0x7f01001e;
		public static final int textColorHighlight = 0x7f010016;
		public static final int textColor = 0x7f010015;
		public static final int textAllCaps = 0x7f010014;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020108;
        public static final int rgroove_copy=0x7f020156;
        public static final int rgroove_copy_vert=0x7f020157;
        public static final int rgroove_mask=0x7f020158;
        public static final int rgroove_mask_vert=0x7f020159;
        public static final int rswitch_button_small=0x7f02015a;
        public static final int sgroove_copy=0x7f02015b;
        public static final int sgroove_copy_vert=0x7f02015c;
        public static final int sleft_background_copy=0x7f02015f;
        public static final int sleft_background_copy1=0x7f020160;
        public static final int sleft_background_copy1_vert=0x7f020161;
        public static final int smask_background_copy=0x7f020162;
        public static final int smask_background_copy_vert=0x7f020163;
        public static final int sright_background_copy=0x7f020164;
        public static final int sright_background_copy1=0x7f020165;
        public static final int sright_background_copy1_vert=0x7f020166;
        public static final int stoggle_copy=0x7f020167;
        public static final int stoggle_copy1=0x7f020168;
        public static final int stoggle_copy2=0x7f020169;
        public static final int switch_thumb=0x7f02016a;
        public static final int switch_thumb32x32=0x7f02016b;
        public static final int switch_thumb_arrow=0x7f02016c;
        public static final int switch_track=0x7f02016d;
        public static final int switch_track_green=0x7f02016e;
        public static final int vswitch_off_drawable=0x7f020191;
        public static final int vswitch_on_drawable=0x7f020192;
        public static final int vswitch_thumb=0x7f020193;
        public static final int vswitch_trac1k=0x7f020194;
        public static final int vswitch_track=0x7f020195;
        public static final int background5=0x7f02008c;
        public static final int background_fenced=0x7f020090;
        public static final int background_raised=0x7f020092;
		public static final int arrow_button72x72 = 0x7f020088;
		public static final int arrow_button64x49 = 0x7f020087;
		public static final int	gold1 = 0x7f020102;
		public static final int green_drawable = 0x7f020199;
		public static final int red_drawable = 0x7f02019a;
    }
    public static final class id {
        public static final int bold=0x7f060003;
        public static final int horizontal=0x7f060000;
        public static final int italic=0x7f060004;
        public static final int monospace=0x7f060007;
        public static final int normal=0x7f060002;
        public static final int sans=0x7f060005;
        public static final int serif=0x7f060006;
        public static final int vertical=0x7f060001;
    }
    public static final class layout {
        public static final int main=0x7f03004e;
    }
    public static final class string {
        public static final int app_name=0x7f0b001a;
        public static final int hello=0x7f0b008d;
    }
    public static final class style {
        public static final int SwitchText=0x7f0c000d;
        public static final int mySwitchStyle=0x7F0C0068;
  public static final int mySwitchTextAppearance=0x7F0C0069;
    }
    public static final class styleable {
        public static final int[] MySwitch = {
            0x7f010001, 0x7f010005, 0x7f010006, 0x7f010008,
            0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f010010, 0x7f010011,
            0x7f010012, 0x7f010013, 0x7f010019, 0x7f01001a, 0x7f01001b,
            0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010023, 0x7f010024
        };
        public static final int MySwitch_backgroundMask = 0;
        public static final int MySwitch_drawableOff = 1;
        public static final int MySwitch_drawableOn = 2;
        public static final int MySwitch_leftBackground = 3;
        public static final int MySwitch_orientation = 4;
        public static final int MySwitch_pushStyle = 5;
        public static final int MySwitch_rightBackground = 6;
        public static final int MySwitch_switchMinHeight = 7;
        public static final int MySwitch_switchMinWidth = 8;
        public static final int MySwitch_switchPadding = 9;
        public static final int MySwitch_switchTextAppearanceAttrib = 10;
        
        public static final int MySwitch_textOff = 11;
        
        public static final int MySwitch_textOn = 12;
        
        public static final int MySwitch_textOnThumb = 13;
        
        public static final int MySwitch_thumb = 14;
        
        public static final int MySwitch_thumbExtraMovement = 15;
       
        public static final int MySwitch_thumbTextPadding = 16;
	
        public static final int MySwitch_track = 17;
       
        public static final int MySwitch_trackTextPadding = 18;
        public static final int[] mySwitchTextAppearanceAttrib = {
            0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
            0x7f010018, 0x7f01001d, 0x7f01001e, 0x7f010025
        };
        public static final int mySwitchTextAppearanceAttrib_textAllCaps = 0;
        public static final int mySwitchTextAppearanceAttrib_textColor = 1;
        public static final int mySwitchTextAppearanceAttrib_textColorHighlight = 2;
        public static final int mySwitchTextAppearanceAttrib_textColorHint = 3;
        public static final int mySwitchTextAppearanceAttrib_textColorLink = 4;
        public static final int mySwitchTextAppearanceAttrib_textSize = 5;
        public static final int mySwitchTextAppearanceAttrib_textStyle = 6;
        public static final int mySwitchTextAppearanceAttrib_typeface = 7;
    }
}
