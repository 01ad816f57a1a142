// In place of the data binding compiler's class for layout my_appintro_fragment_intro (see androidx.databinding.DataBindingUtil).
package com.dravezo.challenge_math.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.challenge_math.R

class MyAppintroFragmentIntroBinding(root: View) : ViewDataBinding(root) {
    val main: View = root.findViewById(R.id.main)
    val title: TextView = root.findViewById(R.id.title)
    val description: TextView = root.findViewById(R.id.description)
    val recyclerCities: RecyclerView = root.findViewById(R.id.recycler_cities)
}
