#include <jni.h>
extern "C" {}
