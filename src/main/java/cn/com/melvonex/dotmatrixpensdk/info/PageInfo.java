/*
 * Plain holder for a page's identity: paper type plus shelf, book and page numbers. It is passed
 * to DotMatrixPenNative.decodePageInfo together with a paper type to be filled in, and toString
 * prints all four fields.
 */
package cn.com.melvonex.dotmatrixpensdk.info;

/**
* @Description: 页面信息
*/
public class PageInfo {

    /**默认A4*/
    public static final int PAGE_TYPE_A4 =0;
    /**A3*/
    public static final int PAGE_TYPE_A3 =1;

    /**
     *  paper_type 纸张类型
     *  shelf_id
     *  book_id
     *  page_id
     */
    public int paper_type;
    public int shelf_id;
    public int book_id;
    public int page_id;

    @Override
    public String toString() {
        return "PageInfo{" +
                "paper_type=" + paper_type +
                ", shelf_id=" + shelf_id +
                ", book_id=" + book_id +
                ", page_id=" + page_id +
                '}';
    }
}
