package com.meizu.media.common.utils;

/**
 * This class contains the information about a detected face.
 */
public class SfbFace {

    private int faceId;
    private int    faceFeatures;

    /**
     * Each cache is built on first call and holds the same GTPoint objects as landmarks, not
     * copies. setLandMarks clears it, so it is rebuilt from the new array on the next call.
     */
    private GTPoint[] leftEyeLandmarkCache;
    private GTPoint[] rightEyeLandmarkCache;
    private GTPoint[] mouthLandmarkCache;
    private GTPoint[] mouthContourCache;
    private GTPoint[] mouthLine1Cache;
    private GTPoint[] mouthLine2Cache;

    /**
     * Indices into landmarks. They must stay below landmarks.length (250 by default), or the
     * getters throw ArrayIndexOutOfBoundsException.
     */
    private int[] leftEyeIndices = {12,13,14,15,16,17};
    private int[] rightEyeIndices = {18,19,20,21,22,23};

    /**
     * This is MOUTH_CONTOUR followed by MOUTH_LINE_1 and MOUTH_LINE_2: 12 + 3 + 3 = 18 points.
     */
    private int[] mouthIndices = {32,33,34,35,36,37,38,39,40,41,42,43,62,63,64,65,66,67};

    public static final int[] MOUTH_CONTOUR = {32,33,34,35,36,37,38,39,40,41,42,43};
    public static final int[] MOUTH_LINE_1 = {62,63,64};
    public static final int[] MOUTH_LINE_2 = {65,66,67};

    /**
     * Bounding rectangle of a face
     */
    private GTRect faceRectangle = new GTRect();
    /**
     * Coordinates of the left eye
     */
    private GTPoint leftEye = new GTPoint();
    /**
     * Coordinates of the right eye
     */
    private GTPoint rightEye = new GTPoint();
    /**
     * Coordinates of the mouth
     */
    private GTPoint mouth = new GTPoint();

    /**
     * Coordinates of the facial landmarks
     */
    public GTPoint[] landmarks = new GTPoint[250];

    /**
     * Every slot is filled with a distinct point, so the region getters never return null entries
     * for a freshly built face.
     */
    public SfbFace() {
        for (int i=0; i< landmarks.length; i++) {
            landmarks[i] = new GTPoint();
        }
    }

    /**
     * Return the face id of this detected face
     * @return int
     */
    public int getId() {
        return faceId;
    }

    /**
     * Return the bounding rectangle of a detected face
     * @return GTRect
     */
    public GTRect getFaceRectangle() {
        return faceRectangle;
    }

    /**
     * Return the left eye of a detected face
     * @return GTPoint
     */
    public GTPoint getLeftEye() {
        return leftEye;
    }

    /**
     * Return the right eye of a detected face
     * @return GTPoint
     */
    public GTPoint getRightEye() {
        return rightEye;
    }

    /**
     * Return the mouth of a detected face
     * @return GTPoint
     */
    public GTPoint getMouth() {
        return mouth;
    }

    /**
     * These setters store the reference given, so later changes made through the caller's object
     * show up here.
     */
    public void setLeftEye(GTPoint leftEye) {
        this.leftEye = leftEye;
    }

    public void setRightEye(GTPoint rightEye) {
        this.rightEye = rightEye;
    }

    public void setMouth(GTPoint mouth) {
        this.mouth = mouth;
    }

    /**
     * Return the facial features of a detected face
     * @return int
     */
    public int getFaceFeatures() {
        return faceFeatures;
    }

    /**
     * Return the landmarks
     * @return GTPoint[]
     */
    public GTPoint[] getLandmarks() {
        return landmarks;
    }

    /**
     * A replacement array needs at least 68 entries (highest index used is 67) for the region
     * getters to work.
     */
    public void setLandMarks(GTPoint[] landmarks) {
        this.landmarks = landmarks;
        leftEyeLandmarkCache = rightEyeLandmarkCache = mouthLandmarkCache = mouthContourCache = mouthLine1Cache = mouthLine2Cache = null;
    }

    public GTPoint[] getLeftEyeLandmarks() {
        if (leftEyeLandmarkCache != null) {
            return leftEyeLandmarkCache;
        } else {
            leftEyeLandmarkCache = new GTPoint[leftEyeIndices.length];
            for(int i=0; i< leftEyeIndices.length; i++) {
                leftEyeLandmarkCache[i] = landmarks[leftEyeIndices[i]];
            }
            return leftEyeLandmarkCache;
        }
    }

    public GTPoint[] getRightEyeLandmarks() {
        if (rightEyeLandmarkCache != null) {
            return rightEyeLandmarkCache;
        } else {
            rightEyeLandmarkCache = new GTPoint[rightEyeIndices.length];
            for(int i=0; i< rightEyeIndices.length; i++) {
                rightEyeLandmarkCache[i] = landmarks[rightEyeIndices[i]];
            }
            return rightEyeLandmarkCache;
        }
    }

    public GTPoint[] getMouthLandmarks() {
        if (mouthLandmarkCache != null) {
            return mouthLandmarkCache;
        } else {
            mouthLandmarkCache = new GTPoint[mouthIndices.length];
            for(int i=0; i< mouthIndices.length; i++) {
                mouthLandmarkCache[i] = landmarks[mouthIndices[i]];
            }
            return mouthLandmarkCache;
        }
    }

    public GTPoint[] getMouthOutsideContour() {
        if (mouthContourCache != null) {
            return mouthContourCache;
        } else {
            mouthContourCache = new GTPoint[MOUTH_CONTOUR.length];
            for(int i=0; i< MOUTH_CONTOUR.length; i++) {
                mouthContourCache[i] = landmarks[MOUTH_CONTOUR[i]];
            }
            return mouthContourCache;
        }
    }

    public GTPoint[] getMouthLine1() {
        if (mouthLine1Cache != null) {
            return mouthLine1Cache;
        } else {
            mouthLine1Cache = new GTPoint[MOUTH_LINE_1.length];
            for(int i=0; i< MOUTH_LINE_1.length; i++) {
                mouthLine1Cache[i] = landmarks[MOUTH_LINE_1[i]];
            }
            return mouthLine1Cache;
        }
    }

    public GTPoint[] getMouthLine2() {
        if (mouthLine2Cache != null) {
            return mouthLine2Cache;
        } else {
            mouthLine2Cache = new GTPoint[MOUTH_LINE_2.length];
            for(int i=0; i< MOUTH_LINE_2.length; i++) {
                mouthLine2Cache[i] = landmarks[MOUTH_LINE_2[i]];
            }
            return mouthLine2Cache;
        }
    }

    /**
     * features is a bit position, not a mask: isFeatureEnabled(3) tests value 8. Java masks int
     * shifts to 5 bits, so features 32 tests bit 0, the same as features 0.
     */
    public boolean isFeatureEnabled(int features) {
        return (faceFeatures & (1<<features)) != 0;
    }
}
