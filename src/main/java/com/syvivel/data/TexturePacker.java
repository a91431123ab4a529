/*
 * Integer ids of the regions in the packed sprite sheet. They are passed to
 * TextureData.getTexturePack to look up regions in the library loaded from texturePack.xml. The
 * values run from 0 to 150 and each is used exactly once, so every constant picks a distinct
 * region. As interface fields, all of them are implicitly public, static and final whatever
 * modifiers are written.
 */
package com.syvivel.data;

public interface TexturePacker {

    /**
     * Ids 0 through 105 go up by one in declaration order, with no gaps. Inserting a constant here
     * without renumbering the rest would give two names the same region.
     */
    static final int CLOSEADBOARD_ID = 0;
    static final int NEXTPAGE_ID = 1;
    static final int TRANSDOWN_ID = 2;
    static final int UIADBOARD_ID = 3;

    static final int UICLOSEAD_ID = 4;
    static final int UICOMPLETE_ID = 5;
    static final int UILEVEL_ID = 6;
    static final int UINEXTLEVELBUTTON_ID = 7;

    static final int UISTARFILL_ID = 8;
    static final int UISTARTBACKGROUND_ID = 9;
    static final int ASTEROID_ID = 10;
    static final int BACKGROUND_ID = 11;

    static final int BACKGROUNDSMALL_ID = 12;
    static final int BAD_ID = 13;
    static final int BLINK_BORDER_ID = 14;
    static final int BLINK_FILL_ID = 15;

    static final int BLUEMISSILE_ID = 16;
    static final int BOUNCYBALLITEM_ID = 17;
    static final int BOUNCYBALLROTATER_ID = 18;
    static final int BOUNCYBALLROTATERARROW_ID = 19;

    static final int BOUNCYBALLROTATERFILL_ID = 20;
    static final int BUTTON_ID = 21;
    static final int CANNON_ID = 22;
    static final int CHAIN_ID = 23;

    static final int CLOSE_ID = 24;
    static final int COLORSTAR_ID = 25;
    static final int DAGGER_ID = 26;
    static final int DAILY_ID = 27;

    static final int DASH_ID = 28;
    static final int DOOR_DIRECTION_ID = 29;
    static final int DOOR_DIRECTION_OFF_ID = 30;
    static final int DOUBLEJUMP_ID = 31;

    static final int DROP_ID = 32;
    static final int FACEBOOK_ID = 33;
    static final int FLYITEM_ID = 34;
    static final int FLY_DIRECTION_ID = 35;

    static final int GOOGLEGAMELEADERBOARD_ID = 36;
    static final int GOOGLEGAMEMYSCORE_ID = 37;
    static final int GOOGLEGAMEPUBLICSCORE_ID = 38;
    static final int GOOGLEPLUSSIGNIN_ID = 39;

    static final int HOT_ID = 40;
    static final int HOT_FILL_ID = 41;
    static final int IMSTAR_ID = 42;
    static final int KINEMATIC_ID = 43;

    static final int LASER_ID = 44;
    static final int LASERBLUEROTATE_ID = 45;
    static final int LASERREDROTATE_ID = 46;
    static final int LASER_WALL_ID = 47;

    static final int LEVELBUTTON_ID = 48;
    static final int LEVELLOCK_ID = 49;
    static final int MENU_ID = 50;
    static final int MENU_BAR_ID = 51;

    static final int MONSTERFOOT_ID = 52;
    static final int MONTHLY_ID = 53;
    static final int MY_MAPS_ID = 54;
    static final int NEW_ID = 55;

    static final int NEW_LEVEL_ID = 56;
    static final int NO_ID = 57;
    static final int NORMALMONSTER_ID = 58;
    static final int PLAY_ID = 59;

    static final int PLAYER_ID = 60;
    static final int PLAYERWALLING_ID = 61;
    static final int PLAYS_ID = 62;
    static final int POPUP_NO_ID = 63;

    static final int POPUP_YES_ID = 64;
    static final int PORTALBASE_ID = 65;
    static final int POWEROFF_ID = 66;
    static final int POWERON_ID = 67;

    static final int RANDOM_ID = 68;
    static final int RANKBACKGROUND_ID = 69;
    static final int RANKBOARD_ID = 70;
    static final int RANKHIDE_ID = 71;

    static final int RATING_ID = 72;
    static final int RATING_DIALOG_ID = 73;
    static final int REDMISSILE_ID = 74;
    static final int REDBLINK_FILL_ID = 75;

    static final int REMOVE_ID = 76;
    static final int SAVE_BOARDER_ID = 77;
    static final int SAVE_FILL_ID = 78;
    static final int SAW_ID = 79;

    static final int SEARCH_ID = 80;
    static final int SHARE_LIST_ID = 81;
    static final int SOON_ID = 82;
    static final int SPIN_ID = 83;

    static final int STAR_ID = 84;
    static final int STAR_EATABLE1_ID = 85;
    static final int STAR_EATABLE2_ID = 86;
    static final int STAR_HALF_ID = 87;

    static final int TELEPORTBRICK_ID = 88;
    static final int TELEPORTITEM_ID = 89;
    static final int TEST_ID = 90;
    static final int TRANSLEFT_ID = 91;

    static final int TRANSRIGHT_ID = 92;
    static final int TRANSUP_ID = 93;
    static final int TRANSWALL_ID = 94;
    static final int UPLOAD_ID = 95;

    static final int VIDEO_AD_HOME_ID = 96;
    static final int VIDEO_AD_SKIP_ID = 97;
    static final int WARP_ID = 98;
    static final int WARP_EFFECT_ID = 99;

    static final int WARP_ROTATE_ID = 100;
    static final int WEAK1_ID = 101;
    static final int WEAKJUMP_ID = 102;
    static final int WEAKLEFT_ID = 103;

    static final int WEAKRIGHT_ID = 104;
    static final int WEEKLY_ID = 105;

    /**
     * The 39 world ids fill 106 through 144, but not in world order. WORLD1 is 106, WORLD10 to
     * WORLD19 are 107 to 116, WORLD2 is 117, and so on, with WORLD4 to WORLD9 last at 139 to 144.
     * Code that needs a world's region should go through its constant, or through
     * TextureData.mWorld, rather than add an offset to WORLD1_ID.
     */
    static final int WORLD1_ID = 106;
    static final int WORLD2_ID = 117;
    static final int WORLD3_ID = 128;
    static final int WORLD4_ID = 139;
    static final int WORLD5_ID = 140;
    static final int WORLD6_ID = 141;
    static final int WORLD7_ID = 142;
    static final int WORLD8_ID = 143;
    static final int WORLD9_ID = 144;
    /**
     * Example of the jump: WORLD9_ID is 144, but WORLD10_ID drops back to 107, directly after
     * WORLD1_ID.
     */
    static final int WORLD10_ID = 107;

    static final int WORLD11_ID = 108;
    static final int WORLD12_ID = 109;
    static final int WORLD13_ID = 110;
    static final int WORLD14_ID = 111;
    static final int WORLD15_ID = 112;
    static final int WORLD16_ID = 113;
    static final int WORLD17_ID = 114;
    static final int WORLD18_ID = 115;
    static final int WORLD19_ID = 116;
    /**
     * WORLD20_ID skips 117, which WORLD2_ID already holds; the same happens at WORLD30_ID with
     * 128.
     */
    static final int WORLD20_ID = 118;

    static final int WORLD21_ID = 119;
    static final int WORLD22_ID = 120;
    static final int WORLD23_ID = 121;
    static final int WORLD24_ID = 122;
    static final int WORLD25_ID = 123;
    static final int WORLD26_ID = 124;
    static final int WORLD27_ID = 125;
    static final int WORLD28_ID = 126;
    static final int WORLD29_ID = 127;
    static final int WORLD30_ID = 129;

    static final int WORLD31_ID = 130;
    static final int WORLD32_ID = 131;
    static final int WORLD33_ID = 132;
    static final int WORLD34_ID = 133;
    static final int WORLD35_ID = 134;
    static final int WORLD36_ID = 135;
    static final int WORLD37_ID = 136;
    static final int WORLD38_ID = 137;
    static final int WORLD39_ID = 138;

    /**
     * After the worlds, the ids resume at 145 and run consecutively to the end.
     */
    static final int WORLDSOON_ID = 145;
    static final int WORLD_EASY_ID = 146;
    static final int WORLD_HARD_ID = 147;
    static final int WORLD_PERFECT_ID = 148;
    static final int WORLD_STAR_ID = 149;

    /**
     * The highest id defined. With 0 as the lowest, the constants address 151 regions in total.
     */
    static final int YES_ID = 150;

}
