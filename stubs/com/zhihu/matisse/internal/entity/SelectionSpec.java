// Stand-in for Matisse's SelectionSpec (com.zhihu.matisse): the shared capture settings.
package com.zhihu.matisse.internal.entity;

public final class SelectionSpec {

    /**
     * Only two of the library's many settings are kept.
     */
    public boolean capture;
    public CaptureStrategy captureStrategy;

    private SelectionSpec() {
    }

    public static SelectionSpec getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        private static final SelectionSpec INSTANCE = new SelectionSpec();
    }
}
