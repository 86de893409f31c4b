// Stand-in for Matisse's GlideEngine (com.zhihu.matisse): the Glide thumbnail loader handed to the picker.
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
