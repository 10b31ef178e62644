package com.brileno.royalpos.drawer;

/**
 * One tile of a drawer or menu grid: the id the click handler dispatches on, its label, icon and
 * the tooltip shown in the guided tour.
 */
public class DummyModel {
    private final long mId;
    private final String mImageURL;
    private final String mText;
    private final int mIconRes;
    private String mTooltipTxt;

    public DummyModel(long id, String imageURL, String text, int iconRes) {
        mId = id;
        mImageURL = imageURL;
        mText = text;
        mIconRes = iconRes;
    }

    public DummyModel(long id, String imageURL, String text, int iconRes, String tooltipTxt) {
        this(id, imageURL, text, iconRes);
        mTooltipTxt = tooltipTxt;
    }

    public long getId() {
        return mId;
    }

    public String getText() {
        return mText;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public String getmTooltipTxt() {
        return mTooltipTxt;
    }
}
