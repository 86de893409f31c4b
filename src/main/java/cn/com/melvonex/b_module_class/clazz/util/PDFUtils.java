/*
 * Shows a local PDF file in a PDFView through a FileProvider content URI, starting at a given
 * page. It forwards page-change and load-complete events to an optional listener.
 */
package cn.com.melvonex.b_module_class.clazz.util;

import cn.com.dratavo.a_common.app.application.BaseApplication;
import cn.com.dratavo.a_common.app.util.FileProviderUtils;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

/**
 * 专门用于处理pdf显示问题
 */
public class PDFUtils {

    public static void displayFromUri(PDFView view, File pdfFile, int page,final OnDownOrLoadPdfListener onDownLoadPdfListener){

        // The URI comes from FileProviderUtils with the application context, so the file must live
        // in a location that provider exposes.
        view.fromUri(FileProviderUtils.getUriForFile(BaseApplication.app, pdfFile))
                .defaultPage(page)
                .enableAnnotationRendering(true)
                .onPageChange((page1, pageCount) -> {
                    // A null listener is allowed; the events are then just dropped.
                    if (onDownLoadPdfListener != null) {
                        onDownLoadPdfListener.onPageChanged(page1, pageCount);
                    }
                }).onLoad(pageCount -> {
                    if (onDownLoadPdfListener != null) {
                        onDownLoadPdfListener.loadComplete(pageCount);
                    }
                })
                .load();

    }

    /**
     * Implemented by callers of displayFromUri; loadComplete receives the total page count, and
     * onPageChanged receives the current page and the total.
     */
    public interface OnDownOrLoadPdfListener {
        void loadComplete(int pageCount);

        void onPageChanged(int pageNum, int totalPages);

        void onError();
    }
}
