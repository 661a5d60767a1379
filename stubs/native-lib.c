/*
 * Stand-in for the app's own native library (libnative-lib), which recognises banknotes with
 * trained classifiers; that can't be had here. It checks that the classifier files were copied,
 * and names the note whose colour is nearest to the picture's mean colour, from the small table
 * of note colours below. Built by build/android.sh with Debian's libjpeg.
 */
#include <jni.h>
#include <jpeglib.h>
#include <setjmp.h>
#include <stdio.h>
#include <unistd.h>

static const char *classifier_files[] = {
    "cascade_01.xml", "cascade_05.xml", "cascade_1.xml", "cascade_10.xml", "cascade_100.xml",
    "cascade_20.xml", "cascade_5.xml", "cascade_50.xml", "cascade_coin.xml", "cascade_note.xml",
    "money_svm_classifier.xml"};

/* Each note's index into MySurfaceView.strArray and its main colour. */
static const struct { int index, r, g, b; } notes[] = {
    {4, 200, 50, 60},   /* 100元: red */
    {7, 60, 140, 100},  /* 50元: green */
    {5, 150, 100, 70},  /* 20元: brown */
    {3, 60, 80, 160},   /* 10元: blue */
    {6, 140, 80, 150},  /* 5元: purple */
    {2, 130, 140, 80},  /* 1元: olive */
};
#define MAX_DISTANCE 40.0

static int initialised = 0;

JNIEXPORT jint JNICALL Java_cn_org_braretro_starlibliveapp_RecognitionProc_moneyRecognitionInit(
        JNIEnv *env, jclass cls, jstring dir) {
    initialised = 0;
    if (dir == NULL) return -1;
    const char *path = (*env)->GetStringUTFChars(env, dir, NULL);
    char name[4096];
    initialised = 1;
    for (size_t i = 0; i < sizeof classifier_files / sizeof *classifier_files; i++) {
        snprintf(name, sizeof name, "%s/%s", path, classifier_files[i]);
        if (access(name, R_OK) != 0) initialised = 0;
    }
    (*env)->ReleaseStringUTFChars(env, dir, path);
    return initialised ? 0 : -1;
}

struct jpeg_error { struct jpeg_error_mgr mgr; jmp_buf jump; };

static void on_jpeg_error(j_common_ptr info) { longjmp(((struct jpeg_error *) info->err)->jump, 1); }

/* The mean RGB of a JPEG file; 0 on success, -1 when it can't be read. */
static int mean_colour(const char *file, double mean[3]) {
    FILE *in = fopen(file, "rb");
    if (in == NULL) return -1;
    struct jpeg_decompress_struct info;
    struct jpeg_error error;
    info.err = jpeg_std_error(&error.mgr);
    error.mgr.error_exit = on_jpeg_error;
    if (setjmp(error.jump)) {
        jpeg_destroy_decompress(&info);
        fclose(in);
        return -1;
    }
    jpeg_create_decompress(&info);
    jpeg_stdio_src(&info, in);
    jpeg_read_header(&info, TRUE);
    info.out_color_space = JCS_RGB;
    jpeg_start_decompress(&info);
    JSAMPARRAY row = (*info.mem->alloc_sarray)((j_common_ptr) &info, JPOOL_IMAGE,
                                               info.output_width * 3, 1);
    double sum[3] = {0, 0, 0};
    while (info.output_scanline < info.output_height) {
        jpeg_read_scanlines(&info, row, 1);
        for (JDIMENSION x = 0; x < info.output_width * 3; x++) sum[x % 3] += row[0][x];
    }
    double pixels = (double) info.output_width * info.output_height;
    for (int c = 0; c < 3; c++) mean[c] = sum[c] / pixels;
    jpeg_finish_decompress(&info);
    jpeg_destroy_decompress(&info);
    fclose(in);
    return 0;
}

JNIEXPORT jint JNICALL Java_cn_org_braretro_starlibliveapp_RecognitionProc_moneyRecognitionProc(
        JNIEnv *env, jclass cls, jstring fileName) {
    if (!initialised || fileName == NULL) return -1;
    const char *file = (*env)->GetStringUTFChars(env, fileName, NULL);
    double mean[3];
    int read = mean_colour(file, mean);
    (*env)->ReleaseStringUTFChars(env, fileName, file);
    if (read != 0) return -1;
    int best = -1;
    double bestDistance = MAX_DISTANCE * MAX_DISTANCE;
    for (size_t i = 0; i < sizeof notes / sizeof *notes; i++) {
        double dr = mean[0] - notes[i].r, dg = mean[1] - notes[i].g, db = mean[2] - notes[i].b;
        double distance = dr * dr + dg * dg + db * db;
        if (distance <= bestDistance) {
            bestDistance = distance;
            best = notes[i].index;
        }
    }
    return best;
}
