/*
 * Maps the camera filter enum MagicFilterType to the app's Android resources, and maps text keys
 * back to that enum, through static lookups that share no state. getFilterTypeByName turns a key
 * into a type. getThumbnailRes and getNameRes turn a type into a drawable id and a string id for
 * display. getFilterGroup expands a group key into an ordered list of LUT types, and isLutType
 * tells whether a type belongs to that LUT family. Unknown input gets a fallback rather than an
 * error: NONE, the original thumbnail, the none name, or an empty list. Each switch is separate,
 * so adding a filter means adding a case to every switch that should know it.
 */
package com.ss.camera;

import com.selfiecam.photoeditor.R;
import com.seu.magicfilter.filter.helper.MagicFilterType;

import java.util.ArrayList;

/**
 * Final, with only static methods and no fields; each method's answer depends on its argument
 * alone.
 */
public final class FilterHelper {

    /**
     * Returns the drawable id of the preview thumbnail for a filter type. Only the 41 classic
     * filters have cases. NONE and every LUT type (for instance PORTRAIT_B1, for which isLutType
     * is true) reach the default and show the original thumbnail. A null argument throws
     * NullPointerException, because a Java switch on an enum reads the value's ordinal.
     */
    public static int getThumbnailRes(MagicFilterType filterType) {
        // Preset to the original thumbnail so that a type without its own case, such as NONE,
        // still yields a real drawable id instead of 0.
        int resId = R.drawable.filter_thumb_original;
        // Each matched case overwrites the preset and breaks, so exactly one drawable is chosen
        // per call; dropping a break would let the next case overwrite it.
        switch (filterType) {
            case WHITECAT:
                resId = R.drawable.filter_thumb_whitecat;
                break;
            case BLACKCAT:
                resId = R.drawable.filter_thumb_blackcat;
                break;
            case SUNRISE:
                resId = R.drawable.filter_thumb_sunrise;
                break;
            case SUNSET:
                resId = R.drawable.filter_thumb_sunset;
                break;
            case COOL:
                resId = R.drawable.filter_thumb_cool;
                break;
            case EMERALD:
                resId = R.drawable.filter_thumb_emerald;
                break;
            case EVERGREEN:
                resId = R.drawable.filter_thumb_evergreen;
                break;
            case FAIRYTALE:
                resId = R.drawable.filter_thumb_fairytale;
                break;
            case ROMANCE:
                resId = R.drawable.filter_thumb_romance;
                break;
            case SAKURA:
                resId = R.drawable.filter_thumb_sakura;
                break;
            case WARM:
                resId = R.drawable.filter_thumb_warm;
                break;
            case AMARO:
                resId = R.drawable.filter_thumb_amaro;
                break;
            case BRANNAN:
                resId = R.drawable.filter_thumb_brannan;
                break;
            case BROOKLYN:
                resId = R.drawable.filter_thumb_brooklyn;
                break;
            case EARLYBIRD:
                resId = R.drawable.filter_thumb_earlybird;
                break;
            case FREUD:
                resId = R.drawable.filter_thumb_freud;
                break;
            case HEFE:
                resId = R.drawable.filter_thumb_hefe;
                break;
            case HUDSON:
                resId = R.drawable.filter_thumb_hudson;
                break;
            case INKWELL:
                resId = R.drawable.filter_thumb_inkwell;
                break;
            case KEVIN:
                resId = R.drawable.filter_thumb_kevin;
                break;
            case LOMO:
                resId = R.drawable.filter_thumb_lomo;
                break;
            case N1977:
                resId = R.drawable.filter_thumb_1977;
                break;
            case NASHVILLE:
                resId = R.drawable.filter_thumb_nashville;
                break;
            case PIXAR:
                resId = R.drawable.filter_thumb_pixar;
                break;
            case RISE:
                resId = R.drawable.filter_thumb_rise;
                break;
            case SIERRA:
                resId = R.drawable.filter_thumb_sierra;
                break;
            case SUTRO:
                resId = R.drawable.filter_thumb_sutro;
                break;
            case TOASTER2:
                resId = R.drawable.filter_thumb_toaster2;
                break;
            case VALENCIA:
                resId = R.drawable.filter_thumb_valencia;
                break;
            case WALDEN:
                resId = R.drawable.filter_thumb_walden;
                break;
            case XPROII:
                resId = R.drawable.filter_thumb_xproii;
                break;
            case ANTIQUE:
                resId = R.drawable.filter_thumb_antique;
                break;
            case NOSTALGIA:
                resId = R.drawable.filter_thumb_nostalgia;
                break;
            case SKINWHITEN:
                resId = R.drawable.filter_thumb_skinwhiten;
                break;
            case HEALTHY:
                resId = R.drawable.filter_thumb_healthy;
                break;
            case SWEETS:
                resId = R.drawable.filter_thumb_sweets;
                break;
            case CALM:
                resId = R.drawable.filter_thumb_calm;
                break;
            case LATTE:
                resId = R.drawable.filter_thumb_latte;
                break;
            case TENDER:
                resId = R.drawable.filter_thumb_tender;
                break;
            case CRAYON:
                resId = R.drawable.filter_thumb_crayon;
                break;
            case SKETCH:
                resId = R.drawable.filter_thumb_sketch;
                break;
            // LUT types and NONE land here and keep the preset original thumbnail.
            default:
                break;
        }
        // Always a real drawable id: either the matched thumbnail or the original one.
        return resId;
    }

    /**
     * Returns the string id of the display name for a filter type. It covers the 41 classic
     * filters and all 42 LUT types that isLutType accepts; anything else, NONE included, keeps the
     * preset filter_none. As in getThumbnailRes, a null type throws NullPointerException at the
     * switch. Example: OUTSIDE_S3 hits its own case and returns R.string.filter_lut_outside_s3.
     */
    public static int getNameRes(MagicFilterType filterType) {
        // Fallback for NONE and for any enum value without a case, so callers always get a usable
        // string id.
        int resId = R.string.filter_none;
        // Every case assigns and then breaks. Without a break, control would fall into the next
        // case and the method would return that case's name instead.
        switch (filterType) {
            case WHITECAT:
                resId = R.string.filter_whitecat;
                break;
            case BLACKCAT:
                resId = R.string.filter_blackcat;
                break;
            case SUNRISE:
                resId = R.string.filter_sunrise;
                break;
            case SUNSET:
                resId = R.string.filter_sunset;
                break;
            case COOL:
                resId = R.string.filter_cool;
                break;
            case EMERALD:
                resId = R.string.filter_emerald;
                break;
            case EVERGREEN:
                resId = R.string.filter_evergreen;
                break;
            case FAIRYTALE:
                resId = R.string.filter_fairytale;
                break;
            case ROMANCE:
                resId = R.string.filter_romance;
                break;
            case SAKURA:
                resId = R.string.filter_sakura;
                break;
            case WARM:
                resId = R.string.filter_warm;
                break;
            case AMARO:
                resId = R.string.filter_amaro;
                break;
            case BRANNAN:
                resId = R.string.filter_brannan;
                break;
            case BROOKLYN:
                resId = R.string.filter_brooklyn;
                break;
            case EARLYBIRD:
                resId = R.string.filter_Earlybird;
                break;
            case FREUD:
                resId = R.string.filter_freud;
                break;
            case HEFE:
                resId = R.string.filter_hefe;
                break;
            case HUDSON:
                resId = R.string.filter_hudson;
                break;
            case INKWELL:
                resId = R.string.filter_inkwell;
                break;
            case KEVIN:
                resId = R.string.filter_kevin;
                break;
            case LOMO:
                resId = R.string.filter_lomo;
                break;
            case N1977:
                resId = R.string.filter_n1977;
                break;
            case NASHVILLE:
                resId = R.string.filter_nashville;
                break;
            case PIXAR:
                resId = R.string.filter_pixar;
                break;
            case RISE:
                resId = R.string.filter_rise;
                break;
            case SIERRA:
                resId = R.string.filter_sierra;
                break;
            case SUTRO:
                resId = R.string.filter_sutro;
                break;
            case TOASTER2:
                resId = R.string.filter_toastero;
                break;
            case VALENCIA:
                resId = R.string.filter_valencia;
                break;
            case WALDEN:
                resId = R.string.filter_walden;
                break;
            case XPROII:
                resId = R.string.filter_xproii;
                break;
            case ANTIQUE:
                resId = R.string.filter_antique;
                break;
            case NOSTALGIA:
                resId = R.string.filter_nostalgia;
                break;
            case SKINWHITEN:
                resId = R.string.filter_skinwhiten;
                break;
            case HEALTHY:
                resId = R.string.filter_healthy;
                break;
            case SWEETS:
                resId = R.string.filter_sweets;
                break;
            case CALM:
                resId = R.string.filter_calm;
                break;
            case LATTE:
                resId = R.string.filter_latte;
                break;
            case TENDER:
                resId = R.string.filter_tender;
                break;
            case CRAYON:
                resId = R.string.filter_crayon;
                break;
            case SKETCH:
                resId = R.string.filter_sketch;
                break;

            // The remaining cases are the LUT types, in the same groups that getFilterGroup
            // builds. Their names use the filter_lut_ prefix, and getThumbnailRes has no matching
            // cases for them.
            case PORTRAIT_B1:
                resId = R.string.filter_lut_portrait_b1;
                break;
            case PORTRAIT_B2:
                resId = R.string.filter_lut_portrait_b2;
                break;
            case PORTRAIT_B3:
                resId = R.string.filter_lut_portrait_b3;
                break;
            case PORTRAIT_M1:
                resId = R.string.filter_lut_portrait_m1;
                break;
            case PORTRAIT_M2:
                resId = R.string.filter_lut_portrait_m2;
                break;
            case PORTRAIT_M3:
                resId = R.string.filter_lut_portrait_m3;
                break;
            case PORTRAIT_M4:
                resId = R.string.filter_lut_portrait_m4;
                break;
            case PORTRAIT_M5:
                resId = R.string.filter_lut_portrait_m5;
                break;
            case PORTRAIT_M6:
                resId = R.string.filter_lut_portrait_m6;
                break;
            case PORTRAIT_M7:
                resId = R.string.filter_lut_portrait_m7;
                break;
            case PORTRAIT_M8:
                resId = R.string.filter_lut_portrait_m8;
                break;
            case PORTRAIT_M9:
                resId = R.string.filter_lut_portrait_m9;
                break;
            case PORTRAIT_M10:
                resId = R.string.filter_lut_portrait_m10;
                break;

            case SEASIDE_A1:
                resId = R.string.filter_lut_seaside_a1;
                break;
            case SEASIDE_A2:
                resId = R.string.filter_lut_seaside_a2;
                break;

            case FOODIE_A1:
                resId = R.string.filter_lut_foodie_a1;
                break;
            case FOODIE_A2:
                resId = R.string.filter_lut_foodie_a2;
                break;
            case FOODIE_A3:
                resId = R.string.filter_lut_foodie_a3;
                break;

            case STILLLIFE_C1:
                resId = R.string.filter_lut_stilllife_c1;
                break;
            case STILLLIFE_C2:
                resId = R.string.filter_lut_stilllife_c2;
                break;
            case STILLLIFE_C3:
                resId = R.string.filter_lut_stilllife_c3;
                break;
            case STILLLIFE_C4:
                resId = R.string.filter_lut_stilllife_c4;
                break;
            case STILLLIFE_C5:
                resId = R.string.filter_lut_stilllife_c5;
                break;
            case STILLLIFE_C6:
                resId = R.string.filter_lut_stilllife_c6;
                break;

            case ARCHITECTURE_M1:
                resId = R.string.filter_lut_architecture_m1;
                break;
            case ARCHITECTURE_M2:
                resId = R.string.filter_lut_architecture_m2;
                break;
            case ARCHITECTURE_M3:
                resId = R.string.filter_lut_architecture_m3;
                break;
            case ARCHITECTURE_M4:
                resId = R.string.filter_lut_architecture_m4;
                break;

            // OUTSIDE_V and OUTSIDE_S form two separate groups in getFilterGroup ("outside_v" and
            // "season"), but here both share the filter_lut_outside_ naming.
            case OUTSIDE_V1:
                resId = R.string.filter_lut_outside_v1;
                break;
            case OUTSIDE_V2:
                resId = R.string.filter_lut_outside_v2;
                break;
            case OUTSIDE_V3:
                resId = R.string.filter_lut_outside_v3;
                break;
            case OUTSIDE_S1:
                resId = R.string.filter_lut_outside_s1;
                break;
            case OUTSIDE_S2:
                resId = R.string.filter_lut_outside_s2;
                break;
            case OUTSIDE_S3:
                resId = R.string.filter_lut_outside_s3;
                break;
            case OUTSIDE_S4:
                resId = R.string.filter_lut_outside_s4;
                break;
            case OUTSIDE_S5:
                resId = R.string.filter_lut_outside_s5;
                break;
            case OUTSIDE_S6:
                resId = R.string.filter_lut_outside_s6;
                break;
            case OUTSIDE_S7:
                resId = R.string.filter_lut_outside_s7;
                break;
            case OUTSIDE_S8:
                resId = R.string.filter_lut_outside_s8;
                break;
            case OUTSIDE_S9:
                resId = R.string.filter_lut_outside_s9;
                break;
            case OUTSIDE_S10:
                resId = R.string.filter_lut_outside_s10;
                break;
            case OUTSIDE_S11:
                resId = R.string.filter_lut_outside_s11;
                break;
            // Reached by NONE and by any type without a case; the preset filter_none is returned.
            default:
                break;
        }
        return resId;
    }

    /**
     * Turns a text key back into its enum value. Classic filters use word keys, while LUT filters
     * use short codes made of group letters plus a number, for example "OS10" for OUTSIDE_S10.
     * Matching is exact and case-sensitive, so "pb1" or " PB1" falls to the default. Both
     * "Original" and any unrecognized key give NONE, so the result cannot tell a chosen original
     * apart from an unknown key.
     */
    public static MagicFilterType getFilterTypeByName(String name) {
        // Assigned on every path, the default included, which Java's definite-assignment check
        // requires before the return.
        MagicFilterType magicFilterType;
        // A switch on a String matches by hashCode and equals. A null name throws
        // NullPointerException here, whereas getFilterGroup accepts null.
        switch (name) {
            case "Original":
                magicFilterType = MagicFilterType.NONE;
                break;
            case "WhiteCat":
                magicFilterType = MagicFilterType.WHITECAT;
                break;
            case "BlackCat":
                magicFilterType = MagicFilterType.BLACKCAT;
                break;
            case "Romance":
                magicFilterType = MagicFilterType.ROMANCE;
                break;
            case "Sakura":
                magicFilterType = MagicFilterType.SAKURA;
                break;
            case "Amaro":
                magicFilterType = MagicFilterType.AMARO;
                break;
            case "Brannan":
                magicFilterType = MagicFilterType.BRANNAN;
                break;
            case "Brooklyn":
                magicFilterType = MagicFilterType.BROOKLYN;
                break;
            case "EarlyBird":
                magicFilterType = MagicFilterType.EARLYBIRD;
                break;
            case "Freud":
                magicFilterType = MagicFilterType.FREUD;
                break;
            case "Hefe":
                magicFilterType = MagicFilterType.HEFE;
                break;
            case "Hudson":
                magicFilterType = MagicFilterType.HUDSON;
                break;
            case "Inkwell":
                magicFilterType = MagicFilterType.INKWELL;
                break;
            case "Kevin":
                magicFilterType = MagicFilterType.KEVIN;
                break;
            case "Lomo":
                magicFilterType = MagicFilterType.LOMO;
                break;
            // The key "Cherry" differs from the enum name and selects N1977, so this pairing lives
            // only in this case.
            case "Cherry":
                magicFilterType = MagicFilterType.N1977;
                break;
            case "Nashville":
                magicFilterType = MagicFilterType.NASHVILLE;
                break;
            case "Pixar":
                magicFilterType = MagicFilterType.PIXAR;
                break;
            case "Rise":
                magicFilterType = MagicFilterType.RISE;
                break;
            case "Sierra":
                magicFilterType = MagicFilterType.SIERRA;
                break;
            case "Sutro":
                magicFilterType = MagicFilterType.SUTRO;
                break;
            // The key is "Toaster" without the 2, while the type it selects is TOASTER2.
            case "Toaster":
                magicFilterType = MagicFilterType.TOASTER2;
                break;
            case "Valencia":
                magicFilterType = MagicFilterType.VALENCIA;
                break;
            case "Walden":
                magicFilterType = MagicFilterType.WALDEN;
                break;
            case "XproII":
                magicFilterType = MagicFilterType.XPROII;
                break;
            case "Antique":
                magicFilterType = MagicFilterType.ANTIQUE;
                break;
            case "Calm":
                magicFilterType = MagicFilterType.CALM;
                break;
            case "Cool":
                magicFilterType = MagicFilterType.COOL;
                break;
            case "Emerald":
                magicFilterType = MagicFilterType.EMERALD;
                break;
            case "Evergreen":
                magicFilterType = MagicFilterType.EVERGREEN;
                break;
            case "Fairytale":
                magicFilterType = MagicFilterType.FAIRYTALE;
                break;
            case "Healthy":
                magicFilterType = MagicFilterType.HEALTHY;
                break;
            case "Nostalgia":
                magicFilterType = MagicFilterType.NOSTALGIA;
                break;
            case "Tender":
                magicFilterType = MagicFilterType.TENDER;
                break;
            case "Sweets":
                magicFilterType = MagicFilterType.SWEETS;
                break;
            case "Latte":
                magicFilterType = MagicFilterType.LATTE;
                break;
            case "Warm":
                magicFilterType = MagicFilterType.WARM;
                break;
            case "Sunrise":
                magicFilterType = MagicFilterType.SUNRISE;
                break;
            case "Sunset":
                magicFilterType = MagicFilterType.SUNSET;
                break;
            case "SkinWhiten":
                magicFilterType = MagicFilterType.SKINWHITEN;
                break;
            case "Crayon":
                magicFilterType = MagicFilterType.CRAYON;
                break;
            case "Sketch":
                magicFilterType = MagicFilterType.SKETCH;
                break;

            // LUT keys are letter codes plus a number. PB and PM stand for PORTRAIT_B and
            // PORTRAIT_M; SA, FA, SC and AM for SEASIDE_A, FOODIE_A, STILLLIFE_C and
            // ARCHITECTURE_M; OV and OS for OUTSIDE_V and OUTSIDE_S. Each code resolves to exactly
            // one of the 42 types that isLutType accepts; for example "PM10" gives PORTRAIT_M10.
            case "PB1":
                magicFilterType = MagicFilterType.PORTRAIT_B1;
                break;
            case "PB2":
                magicFilterType = MagicFilterType.PORTRAIT_B2;
                break;
            case "PB3":
                magicFilterType = MagicFilterType.PORTRAIT_B3;
                break;
            case "PM1":
                magicFilterType = MagicFilterType.PORTRAIT_M1;
                break;
            case "PM2":
                magicFilterType = MagicFilterType.PORTRAIT_M2;
                break;
            case "PM3":
                magicFilterType = MagicFilterType.PORTRAIT_M3;
                break;
            case "PM4":
                magicFilterType = MagicFilterType.PORTRAIT_M4;
                break;
            case "PM5":
                magicFilterType = MagicFilterType.PORTRAIT_M5;
                break;
            case "PM6":
                magicFilterType = MagicFilterType.PORTRAIT_M6;
                break;
            case "PM7":
                magicFilterType = MagicFilterType.PORTRAIT_M7;
                break;
            case "PM8":
                magicFilterType = MagicFilterType.PORTRAIT_M8;
                break;
            case "PM9":
                magicFilterType = MagicFilterType.PORTRAIT_M9;
                break;
            case "PM10":
                magicFilterType = MagicFilterType.PORTRAIT_M10;
                break;

            case "SA1":
                magicFilterType = MagicFilterType.SEASIDE_A1;
                break;
            case "SA2":
                magicFilterType = MagicFilterType.SEASIDE_A2;
                break;

            case "FA1":
                magicFilterType = MagicFilterType.FOODIE_A1;
                break;
            case "FA2":
                magicFilterType = MagicFilterType.FOODIE_A2;
                break;
            case "FA3":
                magicFilterType = MagicFilterType.FOODIE_A3;
                break;

            case "SC1":
                magicFilterType = MagicFilterType.STILLLIFE_C1;
                break;
            case "SC2":
                magicFilterType = MagicFilterType.STILLLIFE_C2;
                break;
            case "SC3":
                magicFilterType = MagicFilterType.STILLLIFE_C3;
                break;
            case "SC4":
                magicFilterType = MagicFilterType.STILLLIFE_C4;
                break;
            case "SC5":
                magicFilterType = MagicFilterType.STILLLIFE_C5;
                break;
            case "SC6":
                magicFilterType = MagicFilterType.STILLLIFE_C6;
                break;

            case "AM1":
                magicFilterType = MagicFilterType.ARCHITECTURE_M1;
                break;
            case "AM2":
                magicFilterType = MagicFilterType.ARCHITECTURE_M2;
                break;
            case "AM3":
                magicFilterType = MagicFilterType.ARCHITECTURE_M3;
                break;
            case "AM4":
                magicFilterType = MagicFilterType.ARCHITECTURE_M4;
                break;

            case "OV1":
                magicFilterType = MagicFilterType.OUTSIDE_V1;
                break;
            case "OV2":
                magicFilterType = MagicFilterType.OUTSIDE_V2;
                break;
            case "OV3":
                magicFilterType = MagicFilterType.OUTSIDE_V3;
                break;
            case "OS1":
                magicFilterType = MagicFilterType.OUTSIDE_S1;
                break;
            case "OS2":
                magicFilterType = MagicFilterType.OUTSIDE_S2;
                break;
            case "OS3":
                magicFilterType = MagicFilterType.OUTSIDE_S3;
                break;
            case "OS4":
                magicFilterType = MagicFilterType.OUTSIDE_S4;
                break;
            case "OS5":
                magicFilterType = MagicFilterType.OUTSIDE_S5;
                break;
            case "OS6":
                magicFilterType = MagicFilterType.OUTSIDE_S6;
                break;
            case "OS7":
                magicFilterType = MagicFilterType.OUTSIDE_S7;
                break;
            case "OS8":
                magicFilterType = MagicFilterType.OUTSIDE_S8;
                break;
            case "OS9":
                magicFilterType = MagicFilterType.OUTSIDE_S9;
                break;
            case "OS10":
                magicFilterType = MagicFilterType.OUTSIDE_S10;
                break;
            case "OS11":
                magicFilterType = MagicFilterType.OUTSIDE_S11;
                break;

            // Unknown keys fall back to NONE rather than throwing, the same result that "Original"
            // gives.
            default:
                magicFilterType = MagicFilterType.NONE;
                break;
        }
        // Never null for a non-null name.
        return magicFilterType;
    }

    /**
     * Expands a group identifier into a new list of that group's LUT types, in ascending number
     * order; for example, "seaside_a" gives [SEASIDE_A1, SEASIDE_A2]. In the order tested, the
     * groups hold 3, 10, 2, 3, 6, 4, 3 and 11 types, 42 in total, which is the same set isLutType
     * accepts. An unknown or null identifier returns an empty list, never null, so callers can
     * iterate without a check.
     */
    public static ArrayList<MagicFilterType> getFilterGroup(String identification) {
        // A fresh ArrayList on each call, so a caller may add to, remove from or sort it without
        // affecting any other caller.
        ArrayList<MagicFilterType> filterTypes = new ArrayList<>();
        // Calling equals on the literal rather than on identification means a null argument cannot
        // throw; null matches no branch. Comparison is exact and case-sensitive, so "Portrait_b"
        // gives an empty list.
        if ("portrait_b".equals(identification)) {
            filterTypes.add(MagicFilterType.PORTRAIT_B1);
            filterTypes.add(MagicFilterType.PORTRAIT_B2);
            filterTypes.add(MagicFilterType.PORTRAIT_B3);
        } else if ("portrait_m".equals(identification)) {
            filterTypes.add(MagicFilterType.PORTRAIT_M1);
            filterTypes.add(MagicFilterType.PORTRAIT_M2);
            filterTypes.add(MagicFilterType.PORTRAIT_M3);
            filterTypes.add(MagicFilterType.PORTRAIT_M4);
            filterTypes.add(MagicFilterType.PORTRAIT_M5);
            filterTypes.add(MagicFilterType.PORTRAIT_M6);
            filterTypes.add(MagicFilterType.PORTRAIT_M7);
            filterTypes.add(MagicFilterType.PORTRAIT_M8);
            filterTypes.add(MagicFilterType.PORTRAIT_M9);
            filterTypes.add(MagicFilterType.PORTRAIT_M10);
        } else if ("seaside_a".equals(identification)) {
            filterTypes.add(MagicFilterType.SEASIDE_A1);
            filterTypes.add(MagicFilterType.SEASIDE_A2);
        }
        else if ("foodie_a".equals(identification)) {
            filterTypes.add(MagicFilterType.FOODIE_A1);
            filterTypes.add(MagicFilterType.FOODIE_A2);
            filterTypes.add(MagicFilterType.FOODIE_A3);
        } else if ("stilllife_c".equals(identification)) {
            filterTypes.add(MagicFilterType.STILLLIFE_C1);
            filterTypes.add(MagicFilterType.STILLLIFE_C2);
            filterTypes.add(MagicFilterType.STILLLIFE_C3);
            filterTypes.add(MagicFilterType.STILLLIFE_C4);
            filterTypes.add(MagicFilterType.STILLLIFE_C5);
            filterTypes.add(MagicFilterType.STILLLIFE_C6);
        } else if ("architecture_m".equals(identification)) {
            filterTypes.add(MagicFilterType.ARCHITECTURE_M1);
            filterTypes.add(MagicFilterType.ARCHITECTURE_M2);
            filterTypes.add(MagicFilterType.ARCHITECTURE_M3);
            filterTypes.add(MagicFilterType.ARCHITECTURE_M4);
        } else if ("outside_v".equals(identification)) {
            filterTypes.add(MagicFilterType.OUTSIDE_V1);
            filterTypes.add(MagicFilterType.OUTSIDE_V2);
            filterTypes.add(MagicFilterType.OUTSIDE_V3);
        } else if ("season".equals(identification)) {
            filterTypes.add(MagicFilterType.OUTSIDE_S1);
            filterTypes.add(MagicFilterType.OUTSIDE_S2);
            filterTypes.add(MagicFilterType.OUTSIDE_S3);
            filterTypes.add(MagicFilterType.OUTSIDE_S4);
            filterTypes.add(MagicFilterType.OUTSIDE_S5);
            filterTypes.add(MagicFilterType.OUTSIDE_S6);
            filterTypes.add(MagicFilterType.OUTSIDE_S7);
            filterTypes.add(MagicFilterType.OUTSIDE_S8);
            filterTypes.add(MagicFilterType.OUTSIDE_S9);
            filterTypes.add(MagicFilterType.OUTSIDE_S10);
            filterTypes.add(MagicFilterType.OUTSIDE_S11);
        }
        // Empty when no branch matched.
        return filterTypes;
    }

    /**
     * 判断是否是Lut滤镜
     */
    public static boolean isLutType(MagicFilterType filterType) {
        // Returns true for exactly the 42 types that getFilterGroup's groups can produce, and
        // false for everything else, including NONE and classic filters such as WHITECAT. A null
        // type throws NullPointerException at the switch. When adding a LUT type, keep this list,
        // getFilterGroup, getNameRes and getFilterTypeByName in step, since no shared table ties
        // them together.
        boolean isLut;
        switch (filterType) {
            // These cases have no body and fall through to the single isLut = true below, so
            // listing a type here is enough to mark it as LUT.
            case PORTRAIT_B1:
            case PORTRAIT_B2:
            case PORTRAIT_B3:
            case PORTRAIT_M1:
            case PORTRAIT_M2:
            case PORTRAIT_M3:
            case PORTRAIT_M4:
            case PORTRAIT_M5:
            case PORTRAIT_M6:
            case PORTRAIT_M7:
            case PORTRAIT_M8:
            case PORTRAIT_M9:
            case PORTRAIT_M10:

            case SEASIDE_A1:
            case SEASIDE_A2:

            case FOODIE_A1:
            case FOODIE_A2:
            case FOODIE_A3:

            case STILLLIFE_C1:
            case STILLLIFE_C2:
            case STILLLIFE_C3:
            case STILLLIFE_C4:
            case STILLLIFE_C5:
            case STILLLIFE_C6:

            case ARCHITECTURE_M1:
            case ARCHITECTURE_M2:
            case ARCHITECTURE_M3:
            case ARCHITECTURE_M4:

            case OUTSIDE_V1:
            case OUTSIDE_V2:
            case OUTSIDE_V3:
            case OUTSIDE_S1:
            case OUTSIDE_S2:
            case OUTSIDE_S3:
            case OUTSIDE_S4:
            case OUTSIDE_S5:
            case OUTSIDE_S6:
            case OUTSIDE_S7:
            case OUTSIDE_S8:
            case OUTSIDE_S9:
            case OUTSIDE_S10:
            case OUTSIDE_S11:
                isLut = true;
                break;
            // Covers NONE, the classic filters and any enum value not listed above.
            default:
                isLut = false;
                break;
        }
        return isLut;
    }
}
