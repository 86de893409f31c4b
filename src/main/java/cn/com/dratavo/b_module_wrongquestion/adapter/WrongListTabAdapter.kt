/*
 * Pager adapter that returns a fixed list of fragments by position, with titles taken from strs at
 * the same index.
 */
package cn.com.dratavo.b_module_wrongquestion.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class WrongListTabAdapter(
    private var fm: FragmentManager?,
    private var strs: Array<String>,
    private var fragments: ArrayList<Fragment>
) : FragmentPagerAdapter(fm!!) {

    override fun getItem(arg0: Int): Fragment {
        return fragments[arg0]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return strs[position]
    }

    /**
     * The page count comes from fragments, so strs needs at least that many entries.
     */
    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * Returning POSITION_NONE makes the pager treat every page as changed whenever
     * notifyDataSetChanged is called.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

}
