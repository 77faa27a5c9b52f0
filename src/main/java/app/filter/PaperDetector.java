/*
 * Finds the four corners of a sheet of paper in a photo and warps the image so the sheet fills an
 * upright rectangle. detectCorners shrinks the image to a fixed height and smooths it. It then
 * runs edge detection separately on the hue, lightness and saturation planes and on a gray copy,
 * and from each keeps the largest outer contour that simplifies to four points. findBestQuad picks
 * the candidate with long enough sides, corners nearest to right angles and the most even
 * placement around the image center, and that quad's points are scaled back to the input size.
 * perspectiveTransform orders four such points and maps them onto a rectangle whose proportions
 * follow the quad's sides.
 */
package app.filter;

import app.scanner.util.DebugLog;
import org.opencv.utils.Converters;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class PaperDetector {
    private static Scalar BLUE = new Scalar(0, 0, 255);
    private static Scalar GREEN = new Scalar(0, 255, 0);
    private static Scalar RED = new Scalar(255, 0, 0);
    private static Scalar PINK = new Scalar(255, 51, 153);

    /**
     * Precision for the scale ratios: 200 significant digits with half-up rounding, so a repeating
     * quotient such as 800/600 is rounded rather than rejected, and only a zero divisor makes
     * BigDecimal.divide throw ArithmeticException.
     */
    private static MathContext MATH_CONTEXT = new MathContext(200, RoundingMode.HALF_UP);
    /**
     * Every detection pass runs on a copy scaled to this height, so the Canny thresholds and fixed
     * kernel sizes act on a similar pixel scale whatever the input resolution.
     */
    private static int TARGET_HEIGHT = 600;

    /**
     * Multiplies each x by dst.width/src.width and each y by dst.height/src.height. For example, from 400x300 to
     * 800x600, (10,20) becomes (20,40). The input points are left unchanged.
     */
    public static ArrayList<Point> scalePoints(ArrayList<Point> points, Size src, Size dst) {
        DebugLog.log("Map src size = " + src.width + " , " + src.height);
        DebugLog.log("Map des size = " + dst.width + " , " + dst.height);

        ArrayList<Point> scalePoints = new ArrayList<Point>();
        try {
            BigDecimal sr = new BigDecimal(dst.width).divide(new BigDecimal(src.width), MATH_CONTEXT);
            BigDecimal sc = new BigDecimal(dst.height).divide(new BigDecimal(src.height), MATH_CONTEXT);

            for (Point p : points) {
                Point newPoint = new Point();
                newPoint.x = sr.multiply(new BigDecimal(p.x)).doubleValue();
                newPoint.y = sc.multiply(new BigDecimal(p.y)).doubleValue();
                scalePoints.add(newPoint);
            }
        } catch (ArithmeticException e) {
            e.printStackTrace();
            double sr = dst.width / src.width;
            double sc = dst.height / src.height;
            for (Point p : points) {
                Point newPoint = new Point();
                newPoint.x = sr * p.x;
                newPoint.y = sc * p.y;
                scalePoints.add(newPoint);
            }
        }
        return scalePoints;
    }

    /**
     * Returns four points in src coordinates: the chosen quad's vertices in the order approxPolyDP
     * produced them, or the defaultCorners inner rectangle of src when no candidate passes either
     * size test. src itself is only read.
     */
    public static ArrayList<Point> detectCorners(Mat src) {
        DebugLog.log("Scan paper size = " + src.width() + " x " + src.height());

        Mat resized = resizeToHeight(src);
        DebugLog.log("Scan paper resize = " + resized.width() + " x " + resized.height());

        Mat img = new Mat();

        // A 3x3 median blur removes speckle before a 3x3 rectangular dilation; both work in place
        // on img, which then feeds the channel split.
        Imgproc.medianBlur(resized, img, 3);
        Imgproc.dilate(img, img, Imgproc.getStructuringElement(
                Imgproc.MORPH_RECT, new Size(2 * 1 + 1, 2 * 1 + 1)));

        // The split must come before the gray conversion below, because that conversion overwrites
        // img with a single channel; the list ends as hue, lightness, saturation, gray at indices
        // 0 to 3.
        List<Mat> components = splitChannels(img);

        Imgproc.cvtColor(img, img, Imgproc.COLOR_RGB2GRAY);
        components.add(img);

        ArrayList<MatOfPoint2f> squares = new ArrayList<MatOfPoint2f>();
        // One edge pass per plane. The saturation plane at index 2 uses the lower Canny pair
        // 50/150, the others 75/200. findSquare normalizes each plane in place, which does not
        // matter here since the planes are released right after.
        for (int i = 0; i < 4; i++) {
            double th1;
            double th2;

            if (i == 2) {
                th1 = 50;
                th2 = 150;
                img = components.get(i);
            } else {
                th1 = 75;
                th2 = 200;
                img = components.get(i);
            }

            MatOfPoint2f sq = findSquare(img,  (int)th1, (int)th2);
            // findSquare returns null when no contour qualified, and its 5% simplification can
            // leave more or fewer than four points; only four-point results become candidates.
            if (sq!=null && sq.total() == 4) {
                squares.add(sq);
            }
        }

        // After the loop img refers to components.get(3), the gray plane, so this loop frees it
        // too; resized is still read below for its size.
        for (int i = 0; i < 4; i ++) {
            components.get(i).release();
        }

        double w = resized.size().width;
        double h = resized.size().height;

        // Side-length floors for findBestQuad, strict first: for an 800x600 working image the
        // first pass needs top and bottom sides of at least 266.7 and left and right sides of at
        // least 200, the second pass 200 and 150.
        Size maxSize = new Size(w/3, h/3);
        Size minSize = new Size(w/4, h/4);
        MatOfPoint2f bestSquare = findBestQuad(squares, resized.size(), maxSize);
        if (bestSquare==null) {
            bestSquare = findBestQuad(squares, resized.size(), minSize);
        }

        // Maps the winner from working-image pixels back to src; perspectiveTransform later sorts
        // the points by corner, so their order here does not have to match any corner.
        return scaleQuadCorners(src.size(), resized.size(), bestSquare);
    }

    /**
     * Orders a quad's vertices as top-left, top-right, bottom-right, bottom-left by taking, for
     * each corner of size, the vertex nearest to it. Rows 0 to 3 are read, so quad must hold at
     * least four points.
     */
    private static ArrayList<Point> cornersFromQuad(MatOfPoint2f quad, Size size) {
        ArrayList<Point> corners = new ArrayList<Point>();
        if (quad!=null ) {

            ArrayList<Point> vertices = new ArrayList<Point>();
            vertices.add(new Point(quad.get(0, 0)[0], quad.get(0, 0)[1]));
            vertices.add(new Point(quad.get(1, 0)[0], quad.get(1, 0)[1]));
            vertices.add(new Point(quad.get(2, 0)[0], quad.get(2, 0)[1]));
            vertices.add(new Point(quad.get(3, 0)[0], quad.get(3, 0)[1]));

            // top left
            corners.add(nearestPoint(vertices, new Point(0, 0)));

            // top right
            corners.add(nearestPoint(vertices, new Point(size.width, 0)));

            // bot right
            corners.add(nearestPoint(vertices, new Point(size.width, size.height)));

            // bot left
            corners.add(nearestPoint(vertices, new Point(0, size.height)));
        }

        // Only a null quad leaves the list empty; otherwise the four adds above fill it.
        if (corners.size() != 4) {
            return defaultCorners(size);
        }
        return corners;
    }

    /**
     * The rectangle spanning the middle half of each axis, clockwise from top-left: for 800x600 it
     * is (200,150), (600,150), (600,450), (200,450).
     */
    private static ArrayList<Point> defaultCorners(Size size) {
        ArrayList<Point> defaultCorners = new ArrayList<Point>();
        defaultCorners.add(new Point(size.width / 4, size.height / 4));
        defaultCorners.add(new Point(size.width * 3 / 4, size.height / 4));
        defaultCorners.add(new Point(size.width * 3 / 4, size.height * 3 / 4));
        defaultCorners.add(new Point(size.width / 4, size.height * 3 / 4));
        return defaultCorners;
    }

    /**
     * Copies the quad's first four points into new Point objects and scales x by
     * originalSize.width/scanSize.width and y by the height ratio, so the quad itself is not
     * changed. For a 1200x900 input scanned at 800x600, (100,50) becomes (150,75).
     */
    private static ArrayList<Point> scaleQuadCorners(Size originalSize, Size scanSize, MatOfPoint2f quad) {
        if (quad == null) {
            System.out.println("Cannot find square, return default");
            return defaultCorners(originalSize);
        }

        ArrayList<Point> corners = new ArrayList<Point>();

        corners.add(new Point(quad.get(0, 0)[0], quad.get(0, 0)[1]));

        corners.add(new Point(quad.get(1, 0)[0], quad.get(1, 0)[1]));

        corners.add(new Point(quad.get(2, 0)[0], quad.get(2, 0)[1]));

        corners.add(new Point(quad.get(3, 0)[0], quad.get(3, 0)[1]));

        try {
            BigDecimal sr = new BigDecimal(originalSize.width).divide(new BigDecimal(scanSize.width), MATH_CONTEXT);
            BigDecimal sc = new BigDecimal(originalSize.height).divide(new BigDecimal(scanSize.height), MATH_CONTEXT);

            for (Point p : corners) {
                p.x = sr.multiply(new BigDecimal(p.x)).doubleValue();
                p.y = sc.multiply(new BigDecimal(p.y)).doubleValue();
            }
        } catch (ArithmeticException e) {
            e.printStackTrace();
            double sr = originalSize.width / scanSize.width;
            double sc = originalSize.height / scanSize.height;
            for (Point p : corners) {
                p.x = sr * p.x;
                p.y = sc * p.y;
            }
        }

        return corners;
    }

    /**
     * Warps img so the quad given by corners becomes an upright rectangle that fits within size.
     * corners must hold at least four points and may come in any order, since each corner of size
     * claims the nearest one; the ordering is judged against size, not against img.
     */
    public static Mat perspectiveTransform(Mat img, ArrayList<Point> corners, Size size) {
        // top left
        ArrayList<Point> vertices = new ArrayList<Point>();
        vertices.add(nearestPoint(corners, new Point(0, 0)));

        // top right
        vertices.add(nearestPoint(corners, new Point(size.width, 0)));

        // bot right
        vertices.add(nearestPoint(corners, new Point(size.width, size.height)));

        // bot left
        vertices.add(nearestPoint(corners, new Point(0, size.height)));

        double w = size.width;
        double h = size.height;

        DebugLog.log("Transform to target size: [" + w + ", " + h + "]");

        Point topLeft = vertices.get(0);
        Point topRight = vertices.get(1);
        Point botRight = vertices.get(2);
        Point botLeft = vertices.get(3);

        DebugLog.log("Top left = [" + topLeft.x + ", " + topLeft.y + "]");
        DebugLog.log("Top right = [" + topRight.x + ", " + topRight.y + "]");
        DebugLog.log("Bot right = [" + botRight.x + ", " + botRight.y + "]");
        DebugLog.log("Bot left = [" + botLeft.x + ", " + botLeft.y + "]");

        double w1 = distance(topLeft, topRight);
        double w2 = distance(botRight, botLeft);

        double h1 = distance(topRight, botRight);
        double h2 = distance(botLeft, topLeft);

        // ratio is the quad's width over its height, taking the larger of the top/right and
        // bottom/left pairs. With size 1000x1000 and w1=400, h1=200, ratio is 2 and the output is
        // 1000x500; at a ratio of 0.5 it would be 500x1000.
        double ratio = Math.max(w1 / h1, w2 / h2);
        DebugLog.log("Raito = " + ratio);

        // The adjusted side is cut to a whole number: 1000 wide at a ratio of 3 gives 333 high,
        // while the kept side stays as given.
        if (ratio >= 1) {
            h = (int) (w / ratio);
        } else {
            w = (int) (h * ratio);
        }

        List<Point> src = new ArrayList<Point>();
        src.add(topLeft);
        src.add(topRight);
        src.add(botRight);
        src.add(botLeft);
        // Each list becomes a four-row CV_32FC2 Mat, the form getPerspectiveTransform takes; both
        // lists give the corners in the same order, so each source point maps to its partner.
        Mat startM = Converters.vector_Point2f_to_Mat(src);

        Point ret_topLeft = new Point(0, 0);
        Point ret_topRight = new Point(w, 0);
        Point ret_botRight = new Point(w, h);
        Point ret_botLeft = new Point(0, h);

        List<Point> dst = new ArrayList<Point>();
        dst.add(ret_topLeft);
        dst.add(ret_topRight);
        dst.add(ret_botRight);
        dst.add(ret_botLeft);

        Mat endM = Converters.vector_Point2f_to_Mat(dst);

        Mat perspectiveMat = Imgproc.getPerspectiveTransform(startM, endM);

        Mat result = new Mat();

        Imgproc.warpPerspective(img, result, perspectiveMat, new Size(w, h));

        DebugLog.log("Transform result: [" + result.width() +
                ", " + result.height() + "]");
        return result;
    }

    /**
     * Stretches img to the full 0 to 255 range in place, finds Canny edges with the L2 gradient,
     * closes gaps with a 5x5 rectangle anchored at (1,1), and keeps only outer contours. The
     * largest contour found by indexOfLargestQuad is reduced to its convex hull and simplified at
     * 5% of the hull's perimeter, coarser than the 2% used for ranking, so small bends collapse
     * toward four points. Returns null when no contour qualifies.
     */
    private static MatOfPoint2f findSquare(Mat img, int th1, int th2) {
        Core.normalize(img, img, 0, 255, Core.NORM_MINMAX);

        Mat edges = new Mat();
        Imgproc.Canny(img, edges, th1, th2, 3, true);

        Imgproc.morphologyEx(edges, edges, Imgproc.MORPH_CLOSE,
                Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(5, 5),
                        new Point(1, 1)));
        List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
        Imgproc.findContours(edges, contours, new Mat(),
                Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);
        edges.release();

        int maxQuad = indexOfLargestQuad(contours);
        if (maxQuad >= 0) {
            MatOfPoint found = contours.get(maxQuad);
            MatOfPoint sparseContour = convexHull(found);

            MatOfPoint2f approxCurve = new MatOfPoint2f();
            MatOfPoint2f contour2f = new MatOfPoint2f(sparseContour.toArray());
            double approxDistance = Imgproc.arcLength(contour2f, true) * 0.05;
            Imgproc.approxPolyDP(contour2f, approxCurve, approxDistance, true);

            return approxCurve;
        }
        return null;
    }

    /**
     * convexHull with a MatOfInt output yields indices into contour rather than points, so each
     * index is looked up and its x and y copied into a new CV_32SC2 Mat, one hull point per row in
     * hull order.
     */
    private static MatOfPoint convexHull(MatOfPoint contour) {
        MatOfInt hullIndices = new MatOfInt();
        Imgproc.convexHull(contour, hullIndices, false);

        MatOfPoint hullContour = new MatOfPoint();
        hullContour.create((int) hullIndices.size().height, 1,
                CvType.CV_32SC2);
        for (int i = 0; i < hullIndices.size().height; i++) {
            int index = (int) hullIndices.get(i, 0)[0];
            double[] point = new double[] {
                    contour.get(index, 0)[0], contour.get(index, 0)[1]
            };
            hullContour.put(i, 0, point);
        }

        return hullContour;
    }

    /**
     * Keeps the aspect ratio while setting the height to TARGET_HEIGHT: 1200x900 gives a ratio of
     * 1.333... and an 800x600 result, and 3000x4000 gives 450x600.
     */
    private static Mat resizeToHeight(Mat img) {
        try {
            BigDecimal bigWidth = new BigDecimal(img.width());
            BigDecimal bigHeight = new BigDecimal(img.height());

            BigDecimal imgRatio = (bigWidth.divide(bigHeight, MATH_CONTEXT));

            BigDecimal bigTargetHeight = new BigDecimal(TARGET_HEIGHT);
            BigDecimal newWidth = imgRatio.multiply(bigTargetHeight);

            Mat resizeImg = new Mat();
            Imgproc.resize(img, resizeImg, new Size(newWidth.doubleValue(), bigTargetHeight.doubleValue()));

            return resizeImg;
        } catch (ArithmeticException e) {
            e.printStackTrace();
            double imgRatio = img.width()/ img.height();
            Mat resizeImg = new Mat();
            Imgproc.resize(img, resizeImg, new Size(TARGET_HEIGHT* imgRatio, TARGET_HEIGHT));
            return resizeImg;
        }
    }

    /**
     * Direction from (x1,y1) to (x2,y2) in degrees, in (-180, 180]; since image y grows downward,
     * a segment pointing down gives 90.
     */
    private static double angleDegrees(double x1, double y1, double x2, double y2) {
        return Math.atan2(y2 - y1, x2 - x1) * 180 / Math.PI;
    }

    /**
     * Each angle comes from atan2 in degrees, in (-180, 180], so the raw difference lies in (-360,
     * 360); it is brought into [0, 180], so directions on either side of the wraparound compare
     * by the angle between them.
     */
    private static double angleDifference(Segment line1, Segment line2) {
        double angleA = line1.getAngle();
        double angleB = line2.getAngle();
        double diff = angleA - angleB;
        diff = Math.abs(diff);
        // For angles of -170 and 170 the raw difference is 340, which folds to 20.
        if (diff > 180.0) {
            diff = 360.0 - diff;
        }
        return diff;
    }

    private static double distance(Point p1, Point p2) {
        double dx = p1.x - p2.x;
        double dy = p1.y - p2.y;
        return Math.sqrt((dx * dx) + (dy * dy));
    }

    /**
     * Scores each contour by the area of its polygon at a 2% tolerance and keeps the index of the
     * largest with at least four vertices. Returns -1 when the list is empty or no polygon
     * qualifies, since maxArea starts at 0 and must be exceeded, which also rules out zero-area
     * shapes.
     */
    private static int indexOfLargestQuad(List<MatOfPoint> contours) {
        int maxQuad = -1;
        double maxArea = 0;
        for (int i = 0; i < contours.size(); i++) {
            MatOfPoint contour = contours.get(i);
            // approximate contour by polygon
            MatOfPoint2f c = new MatOfPoint2f(contour.toArray());
            MatOfPoint2f approxCurve = new MatOfPoint2f();

            double approxDistance = Imgproc.arcLength(c, true) * 0.02;
            Imgproc.approxPolyDP(c, approxCurve, approxDistance, true);
            double contourArea = Math.abs(Imgproc.contourArea(approxCurve));

            if (approxCurve.total() >= 4) {
                if (contourArea > maxArea) {
                    maxArea = contourArea;
                    maxQuad = i;
                }
            }
        }
        return maxQuad;
    }

    /**
     * Converts src to 8-bit HLS and returns its planes as new Mats in the order hue, lightness,
     * saturation. Four-channel input loses alpha first; single-channel input is expanded to three
     * equal channels, so its hue and saturation planes come out flat and only lightness carries
     * edges.
     */
    private static List<Mat> splitChannels(Mat src) {
        Mat colorImg = new Mat();
        if (src.type() == CvType.CV_8UC4) {
            // drop the alpha channel, then convert to HLS
            Mat tmpMat = new Mat();
            Imgproc.cvtColor(src, tmpMat, Imgproc.COLOR_BGRA2BGR);
            Imgproc.cvtColor(tmpMat, colorImg, Imgproc.COLOR_BGR2HLS
            );
        }
        else if (src.type() != CvType.CV_8UC1) {
            Imgproc.cvtColor(src, colorImg, Imgproc.COLOR_BGR2HLS);
        }
        else {
            // expand gray to three channels, then convert to HLS
            Mat tmpMat = new Mat();
            Imgproc.cvtColor(src, tmpMat, Imgproc.COLOR_GRAY2BGR);
            Imgproc.cvtColor(tmpMat, colorImg, Imgproc.COLOR_BGR2HLS);
        }

        List<Mat> components = new ArrayList<Mat>();
        Mat hChannel = new Mat();
        Mat lChannel = new Mat();
        Mat sChannel = new Mat();

        Core.extractChannel(colorImg, hChannel, 0);
        Core.extractChannel(colorImg, lChannel, 1);
        Core.extractChannel(colorImg, sChannel, 2);

        components.add(hChannel);
        components.add(lChannel);
        components.add(sChannel);

        return components;
    }

    /**
     * Linear scan; the strict comparison keeps the first point on a tie, and an empty list gives
     * null.
     */
    private static Point nearestPoint(ArrayList<Point> points, Point point) {
        double minDis = Double.MAX_VALUE;
        Point result = null;
        for (Point p : points) {
            double dis = distance(p, point);
            if (dis < minDis) {
                result = p;
                minDis = dis;
            }
        }
        return result;
    }

    /**
     * minSize is a floor on side lengths. Each candidate's vertices are ordered by
     * cornersFromQuad, rejected if a side is too short, then scored twice: angleLost measures how
     * far the corners stray from right angles and sideLost how unevenly they sit around the image
     * center. Returns null when no candidate passes.
     */
    private static MatOfPoint2f findBestQuad(ArrayList<MatOfPoint2f> squares, Size originalSize, Size minSize) {
        Point center = new Point(originalSize.width / 2, originalSize.height / 2);

        double minAngle = Double.MAX_VALUE;
        double minSide = Double.MAX_VALUE;
        MatOfPoint2f bestQuad = null;
        for (int i = 0; i < squares.size(); i++) {
            ArrayList<Point> corners = cornersFromQuad(squares.get(i), originalSize);

            Point topLeft = corners.get(0);
            Point topRight = corners.get(1);
            Point botRight = corners.get(2);
            Point botLeft = corners.get(3);

            Segment s0 = new Segment(topLeft, topRight);
            Segment s1 = new Segment(topRight, botRight);
            Segment s2 = new Segment(botRight, botLeft);
            Segment s3 = new Segment(botLeft, topLeft);

            // The top and bottom sides are checked against minSize.width, and the left and right sides
            // against minSize.height. The caller first passes a third of the resized size, then a
            // quarter if nothing passes.
            if (s0.getLength() < minSize.width || s2.getLength() < minSize.width || s1.getLength() < minSize.height || s3.getLength() < minSize.height) {
                continue;
            }

            // The angle between two segment directions, in degrees. Sides at a right angle give
            // 90, so a skewed or folded quad adds to angleLost.
            double angle0 = angleDifference(s0, s3);
            double angle1 = angleDifference(s0, s1);
            double angle2 = angleDifference(s1, s2);
            double angle3 = angleDifference(s2, s3);
            // For an axis-aligned rectangle the four directions are 0, 90, 180 and -90, every
            // pairwise difference folds to 90, and angleLost is 0.
            double angleLost = Math.abs(angle0 - 90.0) + Math.abs(angle1 - 90.0) + Math.abs(angle2 - 90.0) + Math.abs(angle3 - 90.0);

            double d0 = distance(center, topLeft);
            double d1 = distance(center, topRight);
            double d2 = distance(center, botRight);
            double d3 = distance(center, botLeft);
            // A quad centered on the image has four equal center distances and a sideLost of 0;
            // moving it off center raises the sum.
            double sideLost = Math.abs(d0 - d1) + Math.abs(d1 - d2) + Math.abs(d2 - d3) + Math.abs(d0 - d3);

            // A candidate replaces the best only when strictly better on both scores: with
            // (angleLost, sideLost) of (10, 50) kept, (5, 60) does not replace it.
            if (angleLost < minAngle && sideLost < minSide) {
                minAngle = angleLost;
                minSide = sideLost;

                bestQuad = squares.get(i);
            }
        }
        return bestQuad;
    }

    /**
     * A directed side of a quad whose angle and length are computed once at construction; the
     * direction matters, since angleDifference compares angles measured from start to end.
     */
    private static class Segment {
        Point start;
        Point end;
        double angle;
        double length;

        Segment(Point s, Point e) {
            start = s;
            end = e;
            angle = angleDegrees(start.x, start.y, end.x, end.y);
            length = distance(start, end);
        }

        double getAngle() {
            return angle;
        }

        public double getLength() {
            return length;
        }
    }
}
