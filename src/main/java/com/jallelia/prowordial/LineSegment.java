/*
 * Plain Serializable holder for one drawn word line: the float coordinates of both ends and the
 * two int adapter positions. The fields are package-visible and are set only by this constructor.
 */
package com.jallelia.prowordial;

import java.io.Serializable;

/**
 * A found word's segment on the grid: from the centre of its first cell to the centre of its last,
 * with the adapter positions of both cells so it can be re-anchored after a layout.
 */
public class LineSegment implements Serializable {
    float startX, startY, endX, endY;
    int startPosition, endPosition;

    public LineSegment(float startX, float startY, float endX, float endY, int startPosition, int endPosition) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }
}
