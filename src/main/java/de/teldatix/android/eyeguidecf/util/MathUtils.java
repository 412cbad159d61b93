package de.teldatix.android.eyeguidecf.util;

import de.teldatix.android.eyeguidecf.data.graphics.GeoBounds;

public final class MathUtils {

    private MathUtils() { }

    /**
     * returns le if le <= re, otherwise re.
     */
    public static float minFloat(float le, float re) {
        // Float.compare orders NaN above every value and -0.0 below 0.0, and a tie returns le. So
        // minFloat(NaN, 1) is 1, while maxFloat(NaN, 1) is NaN.
        return Float.compare(le, re) > 0 ? re : le;
    }

    /**
     * returns le if le >= re, otherwise re.
     */
    public static float maxFloat(float le, float re) {
        // A tie returns le; NaN and signed zero follow the same ordering as in minFloat.
        return Float.compare(le, re) < 0 ? re : le;
    }

    /**
     * Checks if point lies within rectangle bounds
     *
     * @param left rect left
     * @param top rect top
     * @param right rect right
     * @param bottom rect bottom
     * @param x point x
     * @param y point y
     * @return <b>true</b> if point lies within rectangle bounds, otherwise <b>false</b>
     */
    public static boolean isPointInRect(double left, double top, double right, double bottom,
            double x, double y) {
        // Edges are inclusive. The check assumes left <= right and top <= bottom with y growing
        // downward, so a reversed rectangle contains no point. A NaN point coordinate yields
        // false.
        return (Double.compare(x, left) >= 0 && Double.compare(x, right) <= 0 &&
                Double.compare(y, top) >= 0 && Double.compare(y, bottom) <= 0);
    }

    /**
     * Checks if point lies within rectangle bounds
     *
     * @param left rect left
     * @param top rect top
     * @param right rect right
     * @param bottom rect bottom
     * @param x point x
     * @param y point y
     * @return <b>true</b> if point lies within rectangle bounds, otherwise <b>false</b>
     */
    public static boolean isPointInRect(float left, float top, float right, float bottom,
            float x, float y) {
        return (Float.compare(x, left) >= 0 && Float.compare(x, right) <= 0 &&
                Float.compare(y, top) >= 0 && Float.compare(y, bottom) <= 0);
    }

    /**
     * Checks if point lies within rectangle bounds
     * <b>Rectangle</b> is represented by sequence of 4 Float values:<br/>
     * *[left, top, right, bottom]*
     *
     * @param rect rectangle bounds
     * @param rectOffset rect offset
     * @param point point coordinates
     * @param ptOffset point offset
     * @return <b>true</b> if point lies within rectangle bounds, otherwise <b>false</b>
     */
    public static boolean isPointInRect(Float[] rect, int rectOffset, float[] point, int ptOffset) {
        // The four Float elements are unboxed here, so a null element throws NullPointerException.
        // rect needs four values from rectOffset and point needs two from ptOffset.
        return isPointInRect(rect[rectOffset], rect[rectOffset+1],
                rect[rectOffset+2], rect[rectOffset+3], point[ptOffset], point[ptOffset+1]);
    }

    /**
     * Checks if point lies within rectangle bounds
     * ***Warning:**
     * It is assumed, that Rectangle parameter is [left, top, right, bottom] representation
     *
     * @param rect rectangle bounds
     * @param point point coordinates
     * @return <b>true</b> if point lies within rectangle bounds, otherwise <b>false</b>
     */
    public static boolean isPointInRect(Float[] rect, float[] point) {
        return isPointInRect(rect, 0, point, 0);
    }

    /**
     * Checks if point lies within rectangle
     * ***Warning:**
     * It is assumed, that Rectangle parameter is [left, top, right, bottom] representation
     *
     * @param rect rectangle bounds
     * @param rectOffset rektankle offset
     * @param point point coordinates
     * @return <b>true</b> if point lies within rectangle bounds, otherwise <b>false</b>
     */
    public static boolean isPointInRect(Float[] rect, int rectOffset, float[] point) {
        return isPointInRect(rect, rectOffset, point, 0);
    }

    /**
     * Checks if point lies within rectangle
     * ***Warning:**
     * It is assumed, that Rectangle parameter is [left, top, right, bottom] representation
     *
     * @param rect rectangle bounds
     * @param point point coordinates
     * @param ptOffset point offset
     * @return <b>true</b> if point lies within rectangle bounds, otherwise <b>false</b>
     */
    public static boolean isPointInRect(Float[] rect, float[] point, int ptOffset) {
        return isPointInRect(rect, 0, point, ptOffset);
    }

    /**
     * Checks if point lies within polygon bounds with METHOD:

     * CrossingsTest - a simple cn test for a point inside a closed polygon.
     * It returns true for strictly interior points, false for strictly exterior, and
     *  true or false for points on the boundary.
     * The winding number (wn) test can be incorporated for applications where
     * the polygon orientation is needed.
     * The code will be the same, except for changing (cn&1) to (wn!=0), and
     *  (upward crossing and right of P left of edge) to (upward   crossing  and  P left of edge)
     *    (downward crossing and right of P right of edge) to (downward crossing  and  P right of edge).

     * @param polygon polygon coordinates [x0, y0, x1, y1, ...]
     * @param polyOffset polygon offset
     * @param polyLength polygon length
     * @param point point coordinates
     * @param ptOffset point offset
     * @return <b>true</b> if point lies within polygon bounds, otherwise <b>false</b>
     */
    public static boolean isPointInPolygon(Float[] polygon, int polyOffset, int polyLength,
            float[] point, int ptOffset) {
        // polyLength counts floats, not vertices, so a quadrilateral has length 8. Points exactly
        // on the boundary may go either way.
        int     cn = 0;    // the crossing number counter

        // loop through all edges of the polygon
        for (int i = polyOffset, x = i, y = i + 1, nx = y + 1, ny = nx + 1; i < polyOffset + polyLength;
                i += 2, x = i, y = i + 1, nx = y + 1, ny = nx + 1) {
            // The last vertex pairs with the first, which closes the ring without repeating a
            // vertex in the array.
            if (ny >= polyOffset + polyLength) {
                nx = polyOffset;
                ny = nx + 1;
            }
            // An edge counts only if the point's y lies in its half-open y-range, lower end
            // included and upper end excluded. A vertex lying exactly on the ray is therefore
            // counted once, and horizontal edges never pass, so the division below never divides
            // by zero.
            if (((Float.compare(polygon[y], point[ptOffset + 1]) <= 0) && (Float.compare(polygon[ny], point[ptOffset + 1]) > 0))
                    || ((Float.compare(polygon[y], point[ptOffset + 1]) > 0) && (Float.compare(polygon[ny], point[ptOffset + 1]) <= 0))) {
                float vt = (point[ptOffset + 1] - polygon[y]) / (polygon[ny] - polygon[y]);
                // vt is the fraction along the edge at the point's height. The crossing counts
                // only when that spot lies to the right of the point.
                if (Float.compare(point[ptOffset], polygon[x] + (polygon[nx] - polygon[x]) * vt) < 0) {++cn;}
            }
        }
        // An odd number of crossings means inside. Example: square (0,0),(4,0),(4,4),(0,4) with
        // point (1,2) crosses only the edge at x=4, so cn is 1 and the result is true.
        return (cn & 1) == 1;
    }

    /**
     * Checks if point lies within polygon bounds with METHOD:

     * CrossingsTest - a simple cn test for a point inside a closed polygon.
     * It returns true for strictly interior points, false for strictly exterior, and
     *  true or false for points on the boundary.
     * The winding number (wn) test can be incorporated for applications where
     * the polygon orientation is needed.
     * The code will be the same, except for changing (cn&1) to (wn!=0), and
     *  (upward crossing and right of P left of edge) to (upward   crossing  and  P left of edge)
     *    (downward crossing and right of P right of edge) to (downward crossing  and  P right of edge).

     * @param polygon polygon coordinates [x0, y0, x1, y1, ...]
     * @param polyLength polygon length
     * @param point point coordinates
     * @return <b>true</b> if point lies within polygon bounds, otherwise <b>false</b>
     */
    public static boolean isPointInPolygon(Float[] polygon, int polyLength, float[] point) {
        return isPointInPolygon(polygon, 0, polyLength, point, 0);
    }

    /**
     * Checks if point lies within polygon bounds with METHOD:

     * CrossingsTest - a simple cn test for a point inside a closed polygon.
     * It returns true for strictly interior points, false for strictly exterior, and
     *  true or false for points on the boundary.
     * The winding number (wn) test can be incorporated for applications where
     * the polygon orientation is needed.
     * The code will be the same, except for changing (cn&1) to (wn!=0), and
     *  (upward crossing and right of P left of edge) to (upward   crossing  and  P left of edge)
     *    (downward crossing and right of P right of edge) to (downward crossing  and  P right of edge).

     * @param polygon polygon coordinates [x0, y0, x1, y1, ...]
     * @param polyLength polygon length
     * @param point point coordinates
     * @param ptOffset point offset
     * @return <b>true</b> if point lies within polygon bounds, otherwise <b>false</b>
     */
    public static boolean isPointInPolygon(Float[] polygon, int polyLength, float[] point, int ptOffset) {
        return isPointInPolygon(polygon, 0, polyLength, point, ptOffset);
    }

    /**
     * Checks if point lies within polygon bounds with METHOD:

     * CrossingsTest - a simple cn test for a point inside a closed polygon.
     * It returns true for strictly interior points, false for strictly exterior, and
     *  true or false for points on the boundary.
     * The winding number (wn) test can be incorporated for applications where
     * the polygon orientation is needed.
     * The code will be the same, except for changing (cn&1) to (wn!=0), and
     *  (upward crossing and right of P left of edge) to (upward   crossing  and  P left of edge)
     *    (downward crossing and right of P right of edge) to (downward crossing  and  P right of edge).

     * @param polygon polygon coordinates [x0, y0, x1, y1, ...]
     * @param polyOffset polygon offset
     * @param polyLength polygon length
     * @param point point coordinates
     * @return <b>true</b> if point lies within polygon bounds, otherwise <b>false</b>
     */
    public static boolean isPointInPolygon(Float[] polygon, int polyOffset, int polyLength, float[] point) {
        return isPointInPolygon(polygon, polyOffset, polyLength, point, 0);
    }

    /**
     * Returns float value of Rectangle Area represented by points array
     *
     * @param rect rectangle representation
     * @param offset offset
     * @return float rectangle area
     */
    public static float getRectArea(float[] rect, int offset) {
        // abs makes the corner order irrelevant. Example: [4,1,1,3] gives 3 * 2 = 6.
        return Math.abs(rect[offset + 2] - rect[offset]) * Math.abs(rect[offset + 3] - rect[offset + 1]);
    }

    /**
     * Returns float value of Rectangle Area represented by points array
     *
     * @param rect rectangle representation
     * @return float rectangle area
     */
    public static float getRectArea(float[] rect) {
        return getRectArea(rect, 0);
    }

    /**
     * Returns rectangle width
     *
     * @param rect rectangle representation
     * @param rectOffset offset
     * @return rectangle width
     */
    public static float getRectWidth(float[] rect, int rectOffset) {
        return Math.abs(rect[rectOffset + 2] - rect[rectOffset]);
    }

    /**
     * Returns rectangle width
     *
     * @param rect rectangle representation
     * @return rectangle width
     */
    public static float getRectWidth(float[] rect) {
        return getRectWidth(rect, 0);
    }

    /**
     * Returns rectangle height
     *
     * @param rect rectangle representation
     * @param rectOffset offset
     * @return rectangle height
     */
    public static float getRectHeight(float[] rect, int rectOffset) {
        return Math.abs(rect[rectOffset + 3] - rect[rectOffset + 1]);
    }

    /**
     * Returns rectangle height
     *
     * @param rect rectangle representation
     * @return rectangle height
     */
    public static float getRectHeight(float[] rect) {
        return getRectHeight(rect, 0);
    }

    /**
     * Calculates Polygon area with method:
     *
     * {@code Sum of polygon (1/2)*(x1, y2 -x2, y1)}
     * @param polygon polygon coordinates [x0, y0, x1, y1, ...]
     * @param polygonLength polygon length
     * @param polygonOffset polygon offset
     * @return polygon area
     */
    public static float getPolygonArea(float[] polygon, int polygonLength, int polygonOffset) {
        // The argument order here is length, then offset, unlike isPointInPolygon, which takes
        // offset first.
        float r = 0.0f;

        for (int r_i = polygonOffset, nx = r_i + 2, ny = nx + 1; r_i < polygonOffset + polygonLength;
                r_i += 2, nx = r_i + 2, ny = nx + 1) {
            if (ny >= polygonOffset + polygonLength) {
                nx = polygonOffset;
                ny = nx + 1;
            }
            r += polygon[r_i] * polygon[ny] - polygon[nx] * polygon[r_i + 1];
        }

        // The result is signed: vertex order decides the sign and no absolute value is taken.
        // Example: (0,0),(1,0),(1,1),(0,1) sums to 2 and returns 1; the reverse order returns -1.
        return r / 2.0f;
    }

    /**
     * Calculates Polygon area with method:
     *
     * {@code Sum of polygon (1/2)*(x1, y2 -x2, y1)}
     * @param polygon polygon coordinates [x0, y0, x1, y1, ...]
     * @param polygonLength polygon length
     * @return polygon area
     */
    public static float getPolygonArea(float[] polygon, int polygonLength) {
        return getPolygonArea(polygon, polygonLength, 0);
    }

    /**
     * Calculate coordinates of polygon centroid, represented by [x, y].
     * @param polygon polygon coordinates [x0, y0, x1, y1, ...]
     * @param polygonLength polygon length
     * @param polygonOffset polygon offset
     * @return polygon centroid [x, y] - calculated coordinates. Never returns null.
     */
    public static float[] getPolygonCentroid(float[] polygon, int polygonLength, int polygonOffset) {
        float[] r = new float[] { 0.0f, 0.0f };

        // The signed area carries the same sign as the sums below, so winding order cancels out. A
        // zero-area polygon gives an infinite factor and infinite or NaN coordinates.
        float areaMult = 1.0f / (6.0f * getPolygonArea(polygon, polygonLength, polygonOffset));
        for (int r_i = polygonOffset, nx = r_i + 2, ny = nx + 1; r_i < polygonOffset + polygonLength;
                r_i += 2, nx = r_i + 2, ny = nx + 1) {
            if (ny >= polygonOffset + polygonLength) {
                nx = polygonOffset;
                ny = nx + 1;
            }
            float mult = polygon[r_i] * polygon[ny] - polygon[nx] * polygon[r_i + 1];
            r[0] += (polygon[r_i] + polygon[nx]) * mult;
            r[1] += (polygon[r_i + 1] + polygon[ny]) * mult;
        }

        r[0] *= areaMult;
        r[1] *= areaMult;

        // Example: the unit square (0,0),(1,0),(1,1),(0,1) has area 1 and sums of 3 and 3, giving
        // the centroid (0.5, 0.5).
        return r;
    }

    /**
     * Calculate coordinates of polygon centroid, represented by *[x, y]*.
     * @param polygon polygon coordinates [x0, y0, x1, y1, ...]
     * @param polygonLength polygon length
     * @return polygon centroid *[x, y]* - calculated coordinates. Never returns null.
     */
    public static float[] getPolygonCentroid(float[] polygon, int polygonLength) {
        return getPolygonCentroid(polygon, polygonLength, 0);
    }

    /**
     * Convert degrees to radians
     * @param deg degrees
     * @return radians
     */
    public static double radian(double deg) {
        return Math.PI * deg / 180;
    }

    /**
     * Convert radians to degrees
     * @param rad radians
     * @return degrees
     */
    public static double degree(double rad) {
        return 180 * rad / Math.PI;
    }

    /**
     * Squeres any double value (x^2)
     * @param value initial value
     * @return result value
     */
    public static double sqr(double value) {
        return value * value;
    }

    /**
     * Returns scale value of current left vlue to right value
     */
    public static float getValueScale(float le, float re) {
        // This equals re / le. Example: le 200 and re 100 give 0.5; le 0 gives infinity for a
        // positive re.
        return 1.0f / (le / re);
    }

    /**
     * Returns resulting scale factor, based on scale of heightA rel to heightB
     * and widthA rel to widthB (the smaller of both scales)
     */
    public static float getAspectRatioScaleFactor(float heightA, float widthA, float heightB, float widthB) {
        // Picks the smaller of the two ratios B/A, so A scaled by it fits inside B on both axes.
        // Example: A 400 high and 300 wide with B 200 high and 300 wide gives 0.5.
        float wrel = getValueScale(widthA, widthB);
        float hrel = getValueScale(heightA, heightB);
        return Float.compare(hrel, wrel) >= 0 ? wrel : hrel;
    }

    /**
     * Returns distance and azimuth between two geo points
     * @param refPoint Reference point position (lat/lon). Represented as WGS84 lat/lon array of 2 points [ [0] - lat, [1] - lon] > +/-
     * @param sourcePoint Source point position (lat/lon).  Represented as WGS84 lat/lon array of 2 points [ [0] - lat, [1] - lon] > +/-
     * @param resDistAzimuth - resulting 2-d double-array: distance in meters [0]; azimuth in degree [1] > +/-
     */
    public static void calcDistanceAndAzimuth (double[] refPoint, double[] sourcePoint, double[] resDistAzimuth) {
        // WGS-84 ellipsiod
        final double b = 6356752.314, a = 6378137, f = (a - b) / a;
        // Vincenty inverse method on WGS-84. It iterates the longitude on the auxiliary sphere
        // until it changes by at most 1e-12, or until 100 passes are used. It writes the distance
        // in meters to resDistAzimuth[0] and the azimuth at refPoint in degrees to [1].
        final double phi1 = radian(refPoint[0]), phi2 = radian(sourcePoint[0]);
        // Reduced latitudes on the ellipsoid; f works out to about 1/298.26.
        final double U1 = Math.atan((1 - f) * Math.tan(phi1)), U2 = Math.atan((1 - f) * Math.tan(phi2));
        final double sin_U1 = Math.sin(U1), sin_U2 = Math.sin(U2);
        final double cos_U1 = Math.cos(U1), cos_U2 = Math.cos(U2);

        final double lambda1 = radian(refPoint[1]), lambda2 = radian(sourcePoint[1]);
        final double L = lambda2 - lambda1;
        double lambda = L;

        double cos_alpha_sq;
        double sin_sigma, cos_sigma, sigma;

        double cos_2sigma_m = 0.0;

        // iteration limit for 1e-12 precision
        int iteration_limit = 100;
        double previous_lambda;

        do {
            double sin_lambda = Math.sin(lambda);
            double cos_lambda = Math.cos(lambda);

            // When the points coincide, sin_sigma is 0 and the method returns before any write, so
            // resDistAzimuth keeps whatever the caller put there.
            sin_sigma = Math.sqrt(Math.pow(cos_U2 * sin_lambda, 2)
                    + Math.pow(cos_U1 * sin_U2 - sin_U1 * cos_U2 * cos_lambda, 2));

            // Points coincide
            if (sin_sigma == 0) { return; }

            cos_sigma = sin_U1 * sin_U2 + cos_U1 * cos_U2 * cos_lambda;
            sigma = Math.atan2(sin_sigma, cos_sigma);

            double sin_alpha = cos_U1 * cos_U2 * sin_lambda / sin_sigma;
            cos_alpha_sq = 1 - Math.pow(sin_alpha, 2);

            // On an equatorial line cos_alpha_sq is 0 and this divides by zero. The check below (x
            // != x holds only for NaN) replaces the result with 0.
            cos_2sigma_m = cos_sigma - 2 * sin_U1 * sin_U2 / cos_alpha_sq;

            // Equatorial line - cos_alpha_sq is zero and the result is NaN
            if (cos_2sigma_m != cos_2sigma_m) { cos_2sigma_m = 0; }

            double C = f / 16 * cos_alpha_sq * (4 + f * (4 - 3 * cos_alpha_sq));

            previous_lambda = lambda;

            lambda = L + (1 - C) * f * sin_alpha * (sigma + C * sin_sigma * (cos_2sigma_m + C * cos_sigma
                    * (-1 + 2 * Math.pow(cos_2sigma_m, 2))));
            iteration_limit--;
        } while (Math.abs(lambda - previous_lambda) > 1e-12 && iteration_limit > 0);

        // Running out of passes marks both outputs with -1 instead of a distance and azimuth.
        if (iteration_limit == 0) {
            resDistAzimuth[1] = resDistAzimuth[0] = -1;
        } else {
            double u_2 = cos_alpha_sq * (Math.pow(a, 2) - Math.pow(b, 2)) / Math.pow(b, 2);

            double A = 1 + u_2 / 16384 * (4096 + (-768 + (320 - 175 * u_2) * u_2) * u_2);

            double B = u_2 / 1024 * (256 + (-128 + (74 - 47 * u_2) * u_2) * u_2);

            double delta_sigma = B * sin_sigma * (cos_2sigma_m + B / 4 * (cos_sigma * (-1 + 2 * Math.pow(cos_2sigma_m, 2)) - (1.0 / 6 * B
                    * cos_2sigma_m * (-3 + 4 * Math.pow(sin_sigma, 2)) * (-3 + 4 * Math.pow(cos_2sigma_m, 2)))));

            double s = b * A * (sigma - delta_sigma);

            resDistAzimuth[1] = degree(Math.atan2(Math.cos(U2) * Math.sin(lambda), Math.cos(U1) * Math.sin(U2)
                    - Math.sin(U1) * Math.cos(U2) * Math.cos(lambda)));
            // atan2 yields -180..180 degrees; this shifts the azimuth into 0..360.
            if (resDistAzimuth[1] < 0.0) {
                resDistAzimuth[1] += 360.0;
            }

            resDistAzimuth[0] = s;
        }
    }

    /**
     * Returns geographical position, accorging to current azimuth and distance
     *
     * @param refPoint Reference point position (lat/lon). Represented as WGS84 lat/lon array of 2 points [ [0] - lat, [1] - lon] > +/-
     * @param resPoint - resulting point
     * @param azimuth azimuth from reference point
     * @param distance distance from reference point
     */
    public static void calcPositionByAzimuthAndDistance(double[] refPoint, double[] resPoint,
            double azimuth, double distance) {
        final double b = 6356752.314, a = 6378137, f = (a - b) / a;

        // Vincenty direct method. The azimuth is in degrees clockwise from north and the distance
        // is in meters. refPoint is read fully before resPoint is written, so both may be the same
        // array.
        final double alpha1 = radian(azimuth), s = distance;
        final double phi1 = radian(refPoint[0]), lambda1 = radian(refPoint[1]);
        final double  tan_U1 = (1 - f) * Math.tan(phi1);
        final double U1 = Math.atan(tan_U1), phi2, lambda;

        final double cos_alpha1 = Math.cos(alpha1), cos_U1 = Math.cos(U1);
        final double sin_alpha1 = Math.sin(alpha1);
        final double sigma1 = Math.atan2(tan_U1, cos_alpha1);

        final double sin_alpha0 = cos_U1 * sin_alpha1;
        final double sin2_alpha0 = Math.pow(sin_alpha0, 2);
        final double cos2_alpha0 = 1 - sin2_alpha0;

        final double u_2 = cos2_alpha0 * (Math.pow(a, 2) - Math.pow(b, 2)) / Math.pow(b, 2);

        final double A = 1 + u_2 / 16384 * (4096 + (-768 + (320 - 175 * u_2) * u_2) * u_2);

        final double B = u_2 / 1024 * (256 + (-128 + (74 - 47 * u_2) * u_2) * u_2);

        // The start guess is the distance over the scaled minor axis. Each pass adds the
        // correction delta_sigma to this fixed start, not to the previous sigma.
        double sigma = s / (b * A);
        final double init_sigma = sigma;
        // iteration limit for 1e-12 precision
        int iteration_limit = 100;
        double cos_2sigma_m;
        double cos2_2sigma_m;
        double cos_sigma;
        double sin_sigma;
        double previous_sigma;
        do {
            cos_2sigma_m = Math.cos(2 * sigma1 + sigma);
            cos2_2sigma_m = Math.pow(cos_2sigma_m, 2);
            cos_sigma = Math.cos(sigma);
            sin_sigma = Math.sin(sigma);
            final double sin2_sigma = Math.pow(sin_sigma, 2);

            final double delta_sigma = B * sin_sigma * (cos_2sigma_m + B / 4 * (cos_sigma * (-1 + 2 * cos2_2sigma_m) - (1.0 / 6 * B
                    * cos_2sigma_m * (-3 + 4 * sin2_sigma) * (-3 + 4 * cos2_2sigma_m))));

            previous_sigma = sigma;
            sigma = init_sigma + delta_sigma;
            iteration_limit--;
        } while (Math.abs(sigma - previous_sigma) > 1e-12 && iteration_limit > 0);

        final double sin_U1 = Math.sin(U1);
        phi2 = Math.atan2(sin_U1 * cos_sigma + cos_U1 * sin_sigma * cos_alpha1,
                (1 - f) * Math.sqrt(Math.pow(sin_U1 * sin_sigma - cos_U1 * cos_sigma * cos_alpha1, 2) + sin2_alpha0));
        // lambda is the longitude difference on the auxiliary sphere. L below corrects it for the
        // ellipsoid before the start longitude is added.
        lambda = Math.atan2(sin_sigma * sin_alpha1, cos_U1 * cos_sigma - sin_U1 * sin_sigma * cos_alpha1);

        final double C = f / 16 * cos2_alpha0 * (4 + f * (4 - 3 * cos2_alpha0));

        final double L = lambda - (1 - C) * f * sin_alpha0 * (sigma + C * sin_sigma * (cos_2sigma_m + C * cos_sigma
                * (-1 + 2 * cos2_2sigma_m)));

        // The resulting longitude is not wrapped into -180..180.
        final double lambda2 = L + lambda1;
        resPoint[0] = degree(phi2);
        resPoint[1] = degree(lambda2);
    }

    /**
     * Performs rotation of Geo Point - rotates around reference point
     * @param point - point to be rotated
     * @param refPoint  - rotation reference point
     * @param rotation  - rotation angle, in degree. Positive values - rotate clockwise. Negative values - rotate
     *   counter-clockwise
     */
    public static void rotateGeoPoint(double[] point, double[] refPoint, double rotation) {
        // A zero angle skips the inverse/direct round trip, so the point stays exactly as given.
        // Otherwise the point is overwritten in place, at the same distance and with its azimuth
        // shifted by rotation degrees.
        if (rotation != 0.0) {
            double[] distAzimuth = new double[] {0.0, 0.0};
            calcDistanceAndAzimuth(refPoint, point, distAzimuth);
            calcPositionByAzimuthAndDistance(refPoint, point, distAzimuth[1] + rotation, distAzimuth[0]);
        }
    }

    public static void convertGeoToRasterPoint(double lat, double lon, float[] resPoint, float rasterWidth,
            float rasterHeight, GeoBounds geoBounds, boolean ignoreRotation) {
        // First rotates the point about the center of geoBounds. Then it maps longitude linearly
        // to x from west, and latitude to y growing downward from north. Example: west 10, east
        // 12, width 200 puts longitude 11 at x 100. North 50, south 48, height 400 puts latitude
        // 49.5 at y 100.
        double cLat = geoBounds.centerLat();
        double cLon = geoBounds.centerLon();
        double[] tPoint = new double[] {lat, lon};
        rotateGeoPoint(tPoint, new double[] {cLat, cLon}, ignoreRotation ? 0.0 : geoBounds.rotation());

        resPoint[0] = (float) ((rasterWidth / (geoBounds.east() - geoBounds.west())) * (tPoint[1] - geoBounds.west()));
        resPoint[1] = (float) ((rasterHeight / (geoBounds.north() - geoBounds.south())) * (geoBounds.north() - tPoint[0]));
    }

    public static void convertGeoToRasterPoint(double lat, double lon, float[] resPoint, float rasterWidth,
            float rasterHeight, GeoBounds geoBounds) {
        convertGeoToRasterPoint(lat, lon, resPoint, rasterWidth, rasterHeight, geoBounds, false);
    }

    public static void convertRasterToGeoPoint(float x, float y, double[] resPoint, float rasterWidth,
            float rasterHeight, GeoBounds geoBounds, boolean ignoreRotation) {
        // Inverse of convertGeoToRasterPoint. Here the linear mapping comes first and the negated
        // rotation last, mirroring the forward order.
        resPoint[0] = geoBounds.north() - (y * (geoBounds.north() - geoBounds.south())) / rasterHeight;
        resPoint[1] = geoBounds.west() + (x * (geoBounds.east() - geoBounds.west())) / rasterWidth;

        double cLat = geoBounds.centerLat();
        double cLon = geoBounds.centerLon();
        rotateGeoPoint(resPoint, new double[] {cLat, cLon}, ignoreRotation ? 0.0 : -geoBounds.rotation());
    }

    public static void convertRasterToGeoPoint(float x, float y, double[] resPoint, float rasterWidth,
            float rasterHeight, GeoBounds geoBounds) {
        convertRasterToGeoPoint(x, y, resPoint, rasterWidth, rasterHeight, geoBounds, false);
    }

    public enum WGS84DistUnits {
        /**
         * Factors per nautical mile: one nautical mile is 1.852 km, about 1.15 statute miles and
         * about 6076 feet.
         */
        NM(1.0), KM(1.852), SM(1.150779448), FT(6076.11549);

        private double factor;

        WGS84DistUnits(double factor) {
            this.factor = factor;
        }

        public double getFactor() {
            return factor;
        }
    }

    public static double calcWGS84Distance(double originLat, double originLon, double destLat,
            double destLon, WGS84DistUnits units) {
        /* Convert to radians */
        double lat1 = radian(originLat);
        // Great-circle distance on a sphere by the spherical law of cosines, taking one degree of
        // arc as 60 nautical miles. Example: 1 degree of arc gives 60 NM, or 111.12 with KM.
        double lat2 = radian(destLat);
        double lon1 = radian(originLon);
        double lon2 = radian(destLon);
        /* Calculate in degree of arc */
        double d = Math.acos(Math.min(1.0, (Math.sin(lat1) * Math.sin(lat2)) + (Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon1 - lon2))));
        /* Calculate distance in nautical miles and convert to the requested units */
        return degree(d) * 60 * units.getFactor();
    }

    /**
     * Returns distance between origin and destination points simple
     */
    public static float calcDistBetweenPoints(float originX, float originY, float destX, float destY) {
        // The math runs in double through sqr and is narrowed to float only at the end.
        return Math.abs((float) Math.sqrt(sqr(destX - originX) + sqr(destY - originY)));
    }

    /**
     * Returns distance between origin and destination points simple
     */
    public static double calcDistBetweenPoints(double originX, double originY,
            double destX, double destY) {
        return Math.abs(Math.sqrt(sqr(destX - originX) + sqr(destY - originY)));
    }

    public static float calcDistBetweenPoints(float[] origin, int originOffset, float[] dest, int destOffset) {
        return calcDistBetweenPoints(origin[originOffset], origin[originOffset + 1],
                dest[destOffset], dest[destOffset + 1]);
    }

    public static float calcDistBetweenPoints(float[] origin, float[] dest) {
        return calcDistBetweenPoints(origin[0], origin[1], dest[0], dest[1]);
    }

    public static int comparePoints(float leftPtX, float leftPtY, float rightPtX, float rightPtY) {
        // Orders by x first and by y only on a tie, using Float.compare ordering for NaN and
        // signed zero.
        int c = Float.compare(leftPtX, rightPtX);
        if (c == 0) {
            c = Float.compare(leftPtY, rightPtY);
        }
        return c;
    }

    public static int comparePoints(float[] leftPt, int leftPtOffset, float[] rightPt, int rightPtOffset) {
        return comparePoints(leftPt[leftPtOffset], leftPt[leftPtOffset + 1],
                rightPt[rightPtOffset], rightPt[rightPtOffset + 1]);
    }

    public static int comparePoints(float[] leftPt, float[] rightPt) {
        return comparePoints(leftPt[0], leftPt[1],
                rightPt[0], rightPt[1]);
    }
}
