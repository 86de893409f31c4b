/*
 * Serves a fixed list of fragments to a ViewPager as tabs, and takes each tab title from strs at
 * the same index.
 */
package cn.com.melvonex.b_module_class.adapter

class ClassRecordTabAdapter(
    private val fm: androidx.fragment.app.FragmentManager?,
    private val strs: Array<String>,
    private val fragments: ArrayList<androidx.fragment.app.Fragment>
) :
    androidx.fragment.app.FragmentPagerAdapter(fm!!) {


    override fun getItem(position: Int): androidx.fragment.app.Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence {
        // strs needs at least as many entries as fragments, because getCount uses fragments.size
        // and an index past the end of strs throws.
        return strs[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
