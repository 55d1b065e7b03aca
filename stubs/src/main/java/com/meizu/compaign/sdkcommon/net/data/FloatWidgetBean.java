// Stand-in for the Meizu campaign SDK's FloatWidgetBean: a campaign's floating web widget (the campaign
// server's answer).
package com.meizu.compaign.sdkcommon.net.data;

public class FloatWidgetBean {
    private long activityId;
    private int switchFloat;
    private PositionBean position;
    private String url;

    public long getActivityId() { return activityId; }
    public int getSwitchFloat() { return switchFloat; }
    public boolean isEnabled() { return switchFloat != 0; }
    public PositionBean getPosition() { return position; }
    public String getUrl() { return url; }

    /** Size and margins in dp; horizontal/vertical 0 start/top, 1 centre, 2 end/bottom. */
    public static class PositionBean {
        private int width;
        private int height;
        private int marginTop;
        private int marginBottom;
        private int marginLeft;
        private int marginRight;
        private int horizontal;
        private int vertical;

        public int getWidth() { return width; }
        public int getHeight() { return height; }
        public int getMarginTop() { return marginTop; }
        public int getMarginBottom() { return marginBottom; }
        public int getMarginLeft() { return marginLeft; }
        public int getMarginRight() { return marginRight; }
        public int getHorizontal() { return horizontal; }
        public int getVertical() { return vertical; }
    }
}
