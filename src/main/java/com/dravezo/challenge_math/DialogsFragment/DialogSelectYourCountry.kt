/*
 * Shows a searchable list of countries inside a dialog. onViewCreated loads two parallel string
 * arrays from resources, names and paths, and sorts them together by name so that index i still
 * pairs a name with its path. It then hands the path list and the listener to CountryAdapter.
 * While the user types, onTextChanged builds a new path list from the entries whose path or name
 * contains the text, and swaps that list into the adapter. The listener has to come from
 * getDialog, because onViewCreated asserts that it is non-null.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.challenge_math.Adapter.CountryAdapter
import com.dravezo.challenge_math.MyInterface.OnItemCountryListener
import com.dravezo.challenge_math.R

/**
 * The listener is held by the instance and is supplied through getDialog; a dialog rebuilt by the
 * system has none and closes itself.
 */
class DialogSelectYourCountry(private val onItemCountryListener: OnItemCountryListener? = null) :
    DialogFragment(),
    TextWatcher {


    companion object {
        @JvmStatic
        fun getDialog(onItemCountryListener: OnItemCountryListener) =
            DialogSelectYourCountry(onItemCountryListener)
    }

    /**
     * Assigned in onViewCreated before the search field gets this watcher, so onTextChanged always
     * finds it set.
     */
    private lateinit var countryAdapter: CountryAdapter

    /**
     * Parallel to arrayCountryPath by index and never filtered. onTextChanged reads it with
     * indices taken from arrayCountryPath, so it must be at least as long as that list.
     */
    private lateinit var arrayCountryName: ArrayList<String>

    /**
     * Keeps the full sorted path list. Search results go to the adapter as a new list, so this
     * list keeps every entry for later searches.
     */
    private lateinit var arrayCountryPath: ArrayList<String>

    //-------------------------------------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system after a configuration change or process restore: what the caller handed in is gone.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_dialog_select_yout_country, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Replaces the window's default background with a transparent one, so only what the
        // inflated layout draws is visible.
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        arrayCountryPath = ArrayList()
        val array = resources.getStringArray(R.array.country_path)
        this.arrayCountryPath.addAll(array)

        arrayCountryName = ArrayList()

        val arrayC = resources.getStringArray(R.array.country)
        arrayCountryName.addAll(arrayC)


        // Runs before the adapter is built, so the adapter gets the path list already in name
        // order.
        sortCountries()


        // context!! and onItemCountryListener!! throw when the fragment is detached or was made
        // without a listener.
        countryAdapter = CountryAdapter(
            this,
            context!!,
            arrayCountryPath,
            onItemCountryListener!!
        )

        val recycler = view.findViewById<RecyclerView>(R.id.rec_select_country)


        recycler.adapter = countryAdapter

        view.findViewById<EditText>(R.id.search_country).addTextChangedListener(this)
    }

    //-------------------------------------------------------------------------------------------------
    private fun sortCountries() {

        // Exchange sort in O(n²). For each i, it scans every j from i onward and swaps whenever
        // name j sorts before name i. It swaps the same slots in both lists to keep the pairs
        // intact. Example: names [b, a, c] with paths [pb, pa, pc] become [a, b, c] and [pa, pb,
        // pc] at i=0, j=1. String comparison is case-sensitive, so "Zambia" comes before
        // "algeria".
        for (i in 0 until arrayCountryName.size) {

            for (j in i until arrayCountryName.size) {

                if (arrayCountryName[j] < arrayCountryName[i]) {
                    val temp = arrayCountryName[i]
                    arrayCountryName[i] = arrayCountryName[j]
                    arrayCountryName[j] = temp

                    val temp2: String = arrayCountryPath[i]
                    arrayCountryPath[i] = arrayCountryPath[j]
                    arrayCountryPath[j] = temp2

                }
            }

        }


    }

    //-------------------------------------------------------------------------------------------------
    //now we will create search Function with EditText
    //1_ addTextChangedListener then implement First method only TextWatcher
    //-------------------------------------------------------------------------------------------------
    override fun onTextChanged(
        s: CharSequence?, start: Int, before: Int,
        count: Int
    ) {
        // the user's changed the text,
        val arrayTrue: ArrayList<String> = ArrayList()
        // contains is case-sensitive. An empty query matches every entry, so clearing the field
        // brings back the full sorted list.
        for (i in 0 until arrayCountryPath.size) {
            val countryPath = this.arrayCountryPath[i]
            val countryName = this.arrayCountryName[i]

            //----------------------------------------------
            if (countryPath.contains(s.toString()) ||
                countryName.contains(s.toString())
            ) {
                arrayTrue.add(this.arrayCountryPath[i])
            }


        }
        // The adapter receives only the matching paths, in sorted order. notifyDataSetChanged
        // redraws the whole list, not just the changed rows.
        countryAdapter.arrayCountryPath = arrayTrue
        countryAdapter.notifyDataSetChanged()

    }

    //-------------------------------------------------------------------------------------------------
    override fun beforeTextChanged(
        s: CharSequence?, start: Int, count: Int,
        after: Int
    ) {
        // this space intentionally left blank
    }


    //-------------------------------------------------------------------------------------------------
    override fun afterTextChanged(s: Editable?) {
        // this one too
    }
}
