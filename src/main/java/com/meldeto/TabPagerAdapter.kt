/*
 * Serves pager pages from two parallel lists, one of fragments and one of titles. addFragment
 * appends to both, so index i gives both the page and its title, and getCount follows the fragment
 * list.
 */
package com.meldeto

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TabPagerAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm) {


    internal var listOfFragments: ArrayList<Fragment>
    internal var listOfTitles: ArrayList<String>

    init {

        listOfFragments = ArrayList()
        listOfTitles = ArrayList()

    }

    override fun getItem(position: Int): Fragment {
        return listOfFragments[position]
    }

    override fun getCount(): Int {
        return listOfFragments.size
    }

    fun addFragment(fragment: Fragment, title: String) {
        listOfFragments.add(fragment)
        listOfTitles.add(title)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return listOfTitles[position]
    }

    /**
     * This returns the live list, not a copy, so changes made through it change getItem and
     * getCount.
     */
    public fun getListOfFragments():ArrayList<Fragment>{
        return listOfFragments

    }


}
