// jalvanor-lib: the app's native image core, on OpenCV's C++ API (the same OpenCV as the Java side).
// Java hands over Mat.getNativeObjAddr(), a cv::Mat*. Natives of
//   com.jalvanor.scannerpro.sdk.docscanner.NativeMethods (find, getParams): document corners from
//     the line segments found on the resized page photo;
//   com.jalvanor.scannerpro.sdk.filter.FilterManager (apply*Filter, cleanMemory, rotate): page
//     filters on RGBA Mats (level 0..100 as the filter slider gives it), exact quarter-turn rotation.
#include <jni.h>

#include <algorithm>
#include <cmath>
#include <exception>
#include <mutex>
#include <string>
#include <vector>

#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>

namespace {

inline cv::Mat& matRef(jlong addr) { return *reinterpret_cast<cv::Mat*>(addr); }

void throwJava(JNIEnv* env, const std::string& what) {
    jclass cls = env->FindClass("org/opencv/core/CvException");
    if (cls == nullptr) {
        env->ExceptionClear();
        cls = env->FindClass("java/lang/RuntimeException");
    }
    env->ThrowNew(cls, what.c_str());
}

#define JNI_GUARD_BEGIN try {
#define JNI_GUARD_END(env)                                                                         \
    }                                                                                              \
    catch (const std::exception& e) { throwJava(env, std::string("jalvanor-lib: ") + e.what()); } \
    catch (...) { throwJava(env, "jalvanor-lib: unknown C++ exception"); }

// ---------------------------------------------------------------- document corners

// Slots read by NativeMethods.detectDocument.
const double kParams[11] = {
    400,    // 0: width the gray photo is resized to
    1,      // 1: LSD refine (LSD_REFINE_STD)
    0.8,    // 2: scale
    0.6,    // 3: sigma scale
    2.0,    // 4: quant
    22.5,   // 5: angle threshold (degrees)
    0,      // 6: log eps
    0.7,    // 7: density threshold
    1024,   // 8: bins
    5,      // 9: median blur size (ImagePreprocessor.preprocess)
    3,      // 10: dilation kernel size
};

// A side of the page: segments of one direction that lie on one line, y = slope * x + offset for
// horizontal sides, x = slope * y + offset for vertical ones (offset taken at the image centre).
struct Side {
    double slope = 0, offset = 0, length = 0;
    double lo = 1e9, hi = -1e9;  // extent along the side
};

// Groups segments that lie on one line; the longest groups are the page's sides.
std::vector<Side> groupSegments(const std::vector<cv::Vec4f>& segments, bool horizontal, double centre,
                                double tolerance) {
    std::vector<Side> sides;
    for (const cv::Vec4f& s : segments) {
        double x1 = s[0], y1 = s[1], x2 = s[2], y2 = s[3];
        if (!horizontal) {
            std::swap(x1, y1);
            std::swap(x2, y2);
        }
        double dx = x2 - x1, dy = y2 - y1;
        double len = std::hypot(dx, dy);
        if (std::fabs(dx) < 1e-6) continue;
        double slope = dy / dx;
        double offset = y1 + slope * (centre - x1);
        Side* match = nullptr;
        for (Side& side : sides) {
            if (std::fabs(side.offset - offset) < tolerance && std::fabs(side.slope - slope) < 0.1) {
                match = &side;
                break;
            }
        }
        if (match == nullptr) {
            sides.emplace_back();
            match = &sides.back();
        }
        double total = match->length + len;
        match->slope = (match->slope * match->length + slope * len) / total;
        match->offset = (match->offset * match->length + offset * len) / total;
        match->length = total;
        match->lo = std::min(match->lo, std::min(x1, x2));
        match->hi = std::max(match->hi, std::max(x1, x2));
    }
    return sides;
}

// A page side on one half of the image (before or after the centre line): of the lines that span
// nearly as far as the widest one, the outermost (lines of text lie inside the page).
bool pickSide(const std::vector<Side>& sides, double centre, bool before, double minLength, Side& out) {
    double widest = minLength;
    for (const Side& side : sides) {
        if ((side.offset < centre) == before) widest = std::max(widest, side.hi - side.lo);
    }
    bool found = false;
    for (const Side& side : sides) {
        if ((side.offset < centre) != before || side.hi - side.lo < 0.8 * widest) continue;
        if (!found || (before ? side.offset < out.offset : side.offset > out.offset)) {
            out = side;
            found = true;
        }
    }
    return found;
}

// Crossing of a horizontal side (y = a*x + b, offset at cx) and a vertical one (x = c*y + d, offset at cy).
cv::Point2d cross(const Side& h, const Side& v, double cx, double cy) {
    double a = h.slope, b = h.offset - h.slope * cx;
    double c = v.slope, d = v.offset - v.slope * cy;
    double y = (a * d + b) / (1 - a * c);
    return cv::Point2d(c * y + d, y);
}

// ---------------------------------------------------------------- filters

std::mutex cacheLock;
// What the filters keep between calls: the background of the last page they saw (the slider
// filters the same page again and again). cleanMemory() frees it.
struct BackgroundCache {
    const uchar* data = nullptr;
    cv::Size size;
    cv::Mat background;
} cache;
// the input Mat being filtered on this thread: the key of the cache
thread_local const uchar* currentInput = nullptr;

cv::Mat toRgb(const cv::Mat& in) {
    cv::Mat rgb;
    switch (in.channels()) {
        case 4: cv::cvtColor(in, rgb, cv::COLOR_RGBA2RGB); break;
        case 3: rgb = in; break;
        case 1: cv::cvtColor(in, rgb, cv::COLOR_GRAY2RGB); break;
        default: CV_Error(cv::Error::StsBadArg, "expected 1, 3 or 4 channels");
    }
    return rgb;
}

cv::Mat toGray(const cv::Mat& rgb) {
    cv::Mat gray;
    cv::cvtColor(rgb, gray, cv::COLOR_RGB2GRAY);
    return gray;
}

// The output keeps the RGBA layout of the Java side.
void putRgba(const cv::Mat& img, cv::Mat& out) {
    cv::cvtColor(img, out, img.channels() == 1 ? cv::COLOR_GRAY2RGBA : cv::COLOR_RGB2RGBA);
}

// The page's paper colour per pixel: text and lines closed away, then smoothed.
cv::Mat background(const cv::Mat& rgb) {
    std::lock_guard<std::mutex> guard(cacheLock);
    if (cache.data == currentInput && cache.size == rgb.size() && !cache.background.empty()) {
        return cache.background;
    }
    int k = std::max(15, std::max(rgb.cols, rgb.rows) / 10) | 1;
    cv::Mat small, closed, bg;
    double f = std::min(1.0, 512.0 / std::max(rgb.cols, rgb.rows));
    cv::resize(rgb, small, cv::Size(), f, f, cv::INTER_AREA);
    int ks = std::max(3, (int) (k * f)) | 1;
    cv::morphologyEx(small, closed, cv::MORPH_CLOSE, cv::getStructuringElement(cv::MORPH_RECT, cv::Size(ks, ks)));
    cv::GaussianBlur(closed, closed, cv::Size(ks, ks), 0);
    cv::resize(closed, bg, rgb.size(), 0, 0, cv::INTER_LINEAR);
    cache.data = currentInput;
    cache.size = rgb.size();
    cache.background = bg;
    return bg;
}

// Divides the photo by its background: the paper turns white, ink keeps its colour.
cv::Mat whiten(const cv::Mat& rgb) {
    cv::Mat bg = background(rgb), out;
    cv::divide(rgb, bg, out, 255.0);
    return out;
}

cv::Mat sharpen(const cv::Mat& img, double amount) {
    cv::Mat blur, out;
    cv::GaussianBlur(img, blur, cv::Size(0, 0), 2.0);
    cv::addWeighted(img, 1 + amount, blur, -amount, 0, out);
    return out;
}

// Black and white only, from a whitened gray page.
cv::Mat binarize(const cv::Mat& gray, double level, bool is16x16, bool fill) {
    cv::Mat out;
    if (fill) {
        // one threshold for the page: dark areas stay filled
        cv::threshold(gray, out, 128 + level, 255, cv::THRESH_BINARY);
    } else {
        int block = is16x16 ? 17 : 31;
        cv::adaptiveThreshold(gray, out, 255, cv::ADAPTIVE_THRESH_MEAN_C, cv::THRESH_BINARY, block, 2 + level / 5);
    }
    return out;
}

double strength(double level) { return std::min(100.0, std::max(0.0, level)) / 100.0; }

template <typename F>
void filter(JNIEnv* env, jlong input, jlong output, F body) {
    JNI_GUARD_BEGIN
    cv::Mat& in = matRef(input);
    cv::Mat& out = matRef(output);
    if (in.empty()) {
        out.release();
        return;
    }
    currentInput = in.data;
    putRgba(body(toRgb(in)), out);
    JNI_GUARD_END(env)
}

}  // namespace

extern "C" {

JNIEXPORT void JNICALL Java_com_jalvanor_scannerpro_sdk_docscanner_NativeMethods_getParams(
        JNIEnv* env, jclass, jdoubleArray params) {
    jsize n = std::min<jsize>(env->GetArrayLength(params), 11);
    env->SetDoubleArrayRegion(params, 0, n, kParams);
}

// find(width, height, resized width, resized height, mask size, line count, segments): the page's
// corners in full-image coordinates, bottom-left, bottom-right, top-right, top-left. Segments are
// x1,y1,x2,y2 on the resized image; a side that isn't found is the image border.
JNIEXPORT jfloatArray JNICALL Java_com_jalvanor_scannerpro_sdk_docscanner_NativeMethods_find(
        JNIEnv* env, jclass, jint width, jint height, jint maskWidth, jint maskHeight, jint maskSize,
        jint lineCount, jfloatArray values) {
    jfloatArray result = env->NewFloatArray(8);
    JNI_GUARD_BEGIN
    std::vector<float> v(env->GetArrayLength(values));
    env->GetFloatArrayRegion(values, 0, (jsize) v.size(), v.data());
    int count = std::min<int>(lineCount, (int) v.size() / 4);
    double w = maskWidth, h = maskHeight, cx = w / 2, cy = h / 2;
    std::vector<cv::Vec4f> horizontal, vertical;
    for (int i = 0; i < count; i++) {
        cv::Vec4f s(v[4 * i], v[4 * i + 1], v[4 * i + 2], v[4 * i + 3]);
        double dx = std::fabs(s[2] - s[0]), dy = std::fabs(s[3] - s[1]);
        if (std::hypot(dx, dy) < maskSize / 4.0) continue;  // too short to be a page edge
        (dx > dy ? horizontal : vertical).push_back(s);
    }
    double tolerance = std::max(2.0, maskSize / 8.0);
    std::vector<Side> hs = groupSegments(horizontal, true, cx, tolerance);
    std::vector<Side> vs = groupSegments(vertical, false, cy, tolerance);
    Side top, bottom, left, right;
    if (!pickSide(hs, cy, true, w / 4, top)) top.offset = 0;
    if (!pickSide(hs, cy, false, w / 4, bottom)) bottom.offset = h;
    if (!pickSide(vs, cx, true, h / 4, left)) left.offset = 0;
    if (!pickSide(vs, cx, false, h / 4, right)) right.offset = w;
    cv::Point2d corners[4] = {cross(bottom, left, cx, cy), cross(bottom, right, cx, cy),
                              cross(top, right, cx, cy), cross(top, left, cx, cy)};
    float out[8];
    double sx = (double) width / w, sy = (double) height / h;
    for (int i = 0; i < 4; i++) {
        out[2 * i] = (float) std::min<double>(width, std::max(0.0, corners[i].x * sx));
        out[2 * i + 1] = (float) std::min<double>(height, std::max(0.0, corners[i].y * sy));
    }
    env->SetFloatArrayRegion(result, 0, 8, out);
    JNI_GUARD_END(env)
    return result;
}

// gray page: gray levels, contrast raised with the level
JNIEXPORT void JNICALL Java_com_jalvanor_scannerpro_sdk_filter_FilterManager_applyGrayFilter(
        JNIEnv* env, jclass, jlong input, jlong output, jdouble level, jboolean) {
    filter(env, input, output, [&](const cv::Mat& rgb) {
        cv::Mat gray = toGray(rgb), out;
        double a = 1 + strength(level);
        gray.convertTo(out, CV_8U, a, 128 * (1 - a));
        return out;
    });
}

// clean black-and-white: white paper, black ink, nothing else
JNIEXPORT void JNICALL Java_com_jalvanor_scannerpro_sdk_filter_FilterManager_applyBWCleanFilter(
        JNIEnv* env, jclass, jlong input, jlong output, jdouble level, jboolean is16x16) {
    filter(env, input, output, [&](const cv::Mat& rgb) {
        return binarize(toGray(whiten(rgb)), strength(level) * 50, is16x16, false);
    });
}

// black-and-white with dark areas filled
JNIEXPORT void JNICALL Java_com_jalvanor_scannerpro_sdk_filter_FilterManager_applyBWFillFilter(
        JNIEnv* env, jclass, jlong input, jlong output, jdouble level, jboolean is16x16) {
    filter(env, input, output, [&](const cv::Mat& rgb) {
        return binarize(toGray(whiten(rgb)), strength(level) * 100, is16x16, true);
    });
}

// text sharpened on white paper
JNIEXPORT void JNICALL Java_com_jalvanor_scannerpro_sdk_filter_FilterManager_applyTextFilter(
        JNIEnv* env, jclass, jlong input, jlong output, jdouble level, jboolean) {
    filter(env, input, output, [&](const cv::Mat& rgb) { return sharpen(whiten(rgb), 0.5 + 2 * strength(level)); });
}

// whitened background, colours kept
JNIEXPORT void JNICALL Java_com_jalvanor_scannerpro_sdk_filter_FilterManager_applyWhiteFilter(
        JNIEnv* env, jclass, jlong input, jlong output, jdouble level, jboolean) {
    filter(env, input, output, [&](const cv::Mat& rgb) {
        cv::Mat out;
        double s = 0.7 + 0.3 * strength(level);
        cv::addWeighted(whiten(rgb), s, rgb, 1 - s, 0, out);
        return out;
    });
}

// enhanced colour: white paper, stronger saturation
JNIEXPORT void JNICALL Java_com_jalvanor_scannerpro_sdk_filter_FilterManager_applyColorFilter(
        JNIEnv* env, jclass, jlong input, jlong output, jdouble level, jboolean) {
    filter(env, input, output, [&](const cv::Mat& rgb) {
        cv::Mat hsv, out;
        cv::cvtColor(whiten(rgb), hsv, cv::COLOR_RGB2HSV);
        std::vector<cv::Mat> ch;
        cv::split(hsv, ch);
        ch[1].convertTo(ch[1], CV_8U, 1 + strength(level));
        cv::merge(ch, hsv);
        cv::cvtColor(hsv, out, cv::COLOR_HSV2RGB);
        return out;
    });
}

// photocopy: gray, white paper, light tones dropped, dark tones deepened
JNIEXPORT void JNICALL Java_com_jalvanor_scannerpro_sdk_filter_FilterManager_applyPhotocopyFilter(
        JNIEnv* env, jclass, jlong input, jlong output, jdouble level, jboolean) {
    filter(env, input, output, [&](const cv::Mat& rgb) {
        cv::Mat gray = toGray(whiten(rgb)), out;
        double lo = 160 - 100 * strength(level);  // tones above 255 - lo stay, the rest go black
        gray.convertTo(out, CV_8U, 255.0 / lo, -255.0 * (255 - lo) / lo);
        return out;
    });
}

// lighter page: a gamma below one lifts every tone
JNIEXPORT void JNICALL Java_com_jalvanor_scannerpro_sdk_filter_FilterManager_applyLightenFilter(
        JNIEnv* env, jclass, jlong input, jlong output, jdouble level, jboolean) {
    filter(env, input, output, [&](const cv::Mat& rgb) {
        cv::Mat lut(1, 256, CV_8U), out;
        double gamma = 1.0 / (1.2 + 1.3 * strength(level));
        for (int i = 0; i < 256; i++) lut.at<uchar>(i) = cv::saturate_cast<uchar>(255 * std::pow(i / 255.0, gamma));
        cv::LUT(rgb, lut, out);
        return out;
    });
}

JNIEXPORT void JNICALL Java_com_jalvanor_scannerpro_sdk_filter_FilterManager_cleanMemory(JNIEnv*, jclass) {
    std::lock_guard<std::mutex> guard(cacheLock);
    cache = BackgroundCache();
}

// Clockwise, as android.graphics.Matrix.postRotate. Multiples of 90 are exact.
JNIEXPORT void JNICALL Java_com_jalvanor_scannerpro_sdk_filter_FilterManager_rotate(
        JNIEnv* env, jclass, jlong input, jlong output, jdouble angle) {
    JNI_GUARD_BEGIN
    cv::Mat& in = matRef(input);
    cv::Mat& out = matRef(output);
    double a = std::fmod(angle, 360.0);
    if (a < 0) a += 360.0;
    if (a == 0.0) {
        in.copyTo(out);
    } else if (a == 90.0) {
        cv::rotate(in, out, cv::ROTATE_90_CLOCKWISE);
    } else if (a == 180.0) {
        cv::rotate(in, out, cv::ROTATE_180);
    } else if (a == 270.0) {
        cv::rotate(in, out, cv::ROTATE_90_COUNTERCLOCKWISE);
    } else {
        cv::Point2f centre((in.cols - 1) / 2.0f, (in.rows - 1) / 2.0f);
        cv::Mat m = cv::getRotationMatrix2D(centre, -a, 1.0);
        cv::Rect2f box = cv::RotatedRect(cv::Point2f(), in.size(), (float) a).boundingRect2f();
        m.at<double>(0, 2) += (box.width - 1) / 2.0 - centre.x;
        m.at<double>(1, 2) += (box.height - 1) / 2.0 - centre.y;
        cv::warpAffine(in, out, m, cv::Size(cvRound(box.width), cvRound(box.height)));
    }
    JNI_GUARD_END(env)
}

}  // extern "C"
