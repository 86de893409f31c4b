/*
 * Serves a fixed list of fragments to a ViewPager, and titles each page with its zero-based
 * position, so the first page is titled "0".
 */
package cn.com.melvonex.b_module_class.adapter

/**
 * @Description: 点阵图 预览
 */
class ClassLiveDotViewAdapter(
    private val fm: androidx.fragment.app.FragmentManager?,
    private val fragments: ArrayList<androidx.fragment.app.Fragment>
) :
    androidx.fragment.app.FragmentPagerAdapter(fm!!) {

    override fun getItem(position: Int): androidx.fragment.app.Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence {
        return position.toString()
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * Returning POSITION_NONE makes the pager treat every page as moved whenever
     * notifyDataSetChanged is called, so it destroys and re-instantiates the visible pages.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
