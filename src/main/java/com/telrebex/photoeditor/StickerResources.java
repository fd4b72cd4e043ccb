/*
 * Fixed drawable id arrays that the editors hand to their list adapters. The arrays are static and
 * shared, so changing an entry changes every list built from it.
 */
package com.telrebex.photoeditor;

/**
 * The drawables the editors' lists show. The sticker, font, colour, bubble and background lists
 * report the clicked drawable id, which the screens' switches compare with R.drawable ids; the
 * layout lists report the position, so each layout array is in the order its layout method
 * switches on.
 */
class StickerResources {
    /**
     * Sticker arrays, one per category, in the same order as stickerCategoryIcons: cute, bina,
     * emo, comic, love, meme, ani, cloud, noti.
     */
    static final int[] cuteStickers = {
            R.drawable.cute_01, R.drawable.cute_02, R.drawable.cute_03
    };
    static final int[] binaryStickers = {
            R.drawable.bina_01, R.drawable.bina_02, R.drawable.bina_03
    };
    /**
     * Unlike the other categories this holds four ids, and the last is emo_16 rather than emo_04.
     */
    static final int[] emojiStickers = {
            R.drawable.emo_01, R.drawable.emo_02, R.drawable.emo_03, R.drawable.emo_16
    };
    static final int[] comicStickers = {
            R.drawable.comic_01, R.drawable.comic_02, R.drawable.comic_03
    };
    static final int[] loveStickers = {
            R.drawable.love_01, R.drawable.love_02, R.drawable.love_03
    };
    static final int[] memeStickers = {
            R.drawable.meme_01, R.drawable.meme_02, R.drawable.meme_03
    };
    static final int[] animalStickers = {
            R.drawable.ani_01, R.drawable.ani_02, R.drawable.ani_03
    };
    static final int[] cloudStickers = {
            R.drawable.cloud_01, R.drawable.cloud_02, R.drawable.cloud_03
    };
    static final int[] notificationStickers = {
            R.drawable.noti_01, R.drawable.noti_02, R.drawable.noti_03
    };
    /**
     * Nine icons, one for each sticker array above and in the same order; a click on one reports
     * its drawable id, so screens tell categories apart by id, not by position.
     */
    static final int[] stickerCategoryIcons = {
            R.drawable.ic_cute, R.drawable.ic_bina, R.drawable.ic_emo, R.drawable.ic_comic,
            R.drawable.ic_love, R.drawable.ic_meme, R.drawable.ic_ani, R.drawable.ic_cloud,
            R.drawable.ic_noti
    };
    /**
     * Twenty-two font previews; clicks report ids, so reordering changes only what the list shows,
     * not the id a screen receives.
     */
    static final int[] fontTypefaces = {
            R.drawable.f_allright, R.drawable.f_bebas, R.drawable.f_boldbrush, R.drawable.f_boom,
            R.drawable.f_brocha, R.drawable.f_burn, R.drawable.f_cutie, R.drawable.f_days,
            R.drawable.f_friday, R.drawable.f_grand, R.drawable.f_hamurz, R.drawable.f_hanging,
            R.drawable.f_keep, R.drawable.f_lobster, R.drawable.f_ordner, R.drawable.f_peas,
            R.drawable.f_phage, R.drawable.f_protes, R.drawable.f_simplifica, R.drawable.f_sketch,
            R.drawable.f_swag, R.drawable.f_varsity
    };
    /**
     * Forty colour swatches, col_01 through col_40.
     */
    static final int[] fontColors = {
            R.drawable.col_01, R.drawable.col_02, R.drawable.col_03, R.drawable.col_04,
            R.drawable.col_05, R.drawable.col_06, R.drawable.col_07, R.drawable.col_08,
            R.drawable.col_09, R.drawable.col_10, R.drawable.col_11, R.drawable.col_12,
            R.drawable.col_13, R.drawable.col_14, R.drawable.col_15, R.drawable.col_16,
            R.drawable.col_17, R.drawable.col_18, R.drawable.col_19, R.drawable.col_20,
            R.drawable.col_21, R.drawable.col_22, R.drawable.col_23, R.drawable.col_24,
            R.drawable.col_25, R.drawable.col_26, R.drawable.col_27, R.drawable.col_28,
            R.drawable.col_29, R.drawable.col_30, R.drawable.col_31, R.drawable.col_32,
            R.drawable.col_33, R.drawable.col_34, R.drawable.col_35, R.drawable.col_36,
            R.drawable.col_37, R.drawable.col_38, R.drawable.col_39, R.drawable.col_40
    };
    /**
     * Eighteen bubbles; the numbering skips 11 to 14, so the list shows 00 to 10 and then 15 to
     * 21.
     */
    static final int[] fontBubbles = {
            R.drawable.ic_bubble_00, R.drawable.ic_bubble_01, R.drawable.ic_bubble_02,
            R.drawable.ic_bubble_03, R.drawable.ic_bubble_04, R.drawable.ic_bubble_05,
            R.drawable.ic_bubble_06, R.drawable.ic_bubble_07, R.drawable.ic_bubble_08,
            R.drawable.ic_bubble_09, R.drawable.ic_bubble_10, R.drawable.ic_bubble_15,
            R.drawable.ic_bubble_16, R.drawable.ic_bubble_17, R.drawable.ic_bubble_18,
            R.drawable.ic_bubble_19, R.drawable.ic_bubble_20, R.drawable.ic_bubble_21
    };
    /**
     * blur_01 followed by the same forty swatches as fontColors, forty-one items in all; because
     * clicks report ids, a swatch picked here gives the same id as the same swatch in fontColors.
     */
    static final int[] backgrounds = {
            R.drawable.blur_01, R.drawable.col_01, R.drawable.col_02, R.drawable.col_03,
            R.drawable.col_04, R.drawable.col_05, R.drawable.col_06, R.drawable.col_07,
            R.drawable.col_08, R.drawable.col_09, R.drawable.col_10, R.drawable.col_11,
            R.drawable.col_12, R.drawable.col_13, R.drawable.col_14, R.drawable.col_15,
            R.drawable.col_16, R.drawable.col_17, R.drawable.col_18, R.drawable.col_19,
            R.drawable.col_20, R.drawable.col_21, R.drawable.col_22, R.drawable.col_23,
            R.drawable.col_24, R.drawable.col_25, R.drawable.col_26, R.drawable.col_27,
            R.drawable.col_28, R.drawable.col_29, R.drawable.col_30, R.drawable.col_31,
            R.drawable.col_32, R.drawable.col_33, R.drawable.col_34, R.drawable.col_35,
            R.drawable.col_36, R.drawable.col_37, R.drawable.col_38, R.drawable.col_39,
            R.drawable.col_40
    };
    /**
     * Layout clicks report positions, so tapping mirror_lay_3 reports 3, not its id; inserting or
     * reordering entries shifts every later case. Here the positions are 0 to 5.
     */
    static final int[] mirrorLayouts = {
            R.drawable.mirror_lay_0, R.drawable.mirror_lay_1, R.drawable.mirror_lay_2,
            R.drawable.mirror_lay_3, R.drawable.mirror_lay_4, R.drawable.mirror_lay_5
    };
    /**
     * Two entries, positions 0 and 1.
     */
    static final int[] twoImageLayouts = {
            R.drawable.two_lay_0, R.drawable.two_lay_1
    };
    /**
     * Six entries, positions 0 to 5.
     */
    static final int[] threeImageLayouts = {
            R.drawable.three_lay_0, R.drawable.three_lay_1, R.drawable.three_lay_2,
            R.drawable.three_lay_3, R.drawable.three_lay_4, R.drawable.three_lay_5
    };
    /**
     * Five entries, positions 0 to 4.
     */
    static final int[] fourImageLayouts = {
            R.drawable.four_lay_0, R.drawable.four_lay_1, R.drawable.four_lay_2,
            R.drawable.four_lay_3, R.drawable.four_lay_4
    };
}
