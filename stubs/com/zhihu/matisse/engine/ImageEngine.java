// Stand-in for Matisse's ImageEngine (com.zhihu.matisse): the thumbnail loader a picker is given (the system picker draws its own).
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
