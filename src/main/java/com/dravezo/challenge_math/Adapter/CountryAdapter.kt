/*
 * Lists countries inside the DialogSelectYourCountry dialog, one row per path string in
 * arrayCountryPath. Each row's name and flag come from SplashScreen helpers that take that path.
 * Tapping a row hands the path to the listener first and then dismisses the dialog.
 */
package com.dravezo.challenge_math.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.DialogsFragment.DialogSelectYourCountry
import com.dravezo.challenge_math.MyInterface.OnItemCountryListener
import com.dravezo.challenge_math.R

class CountryAdapter(private val contextFragment: DialogSelectYourCountry, private val context : Context, var arrayCountryPath : ArrayList<String>, private val onItemClickListener: OnItemCountryListener) :
    RecyclerView.Adapter<CountryAdapter.MyViewHolder>() {

    override fun getItemCount(): Int {
        return arrayCountryPath.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        // Inflated without a parent, so the layout_ attributes on the row's root element are not
        // applied and RecyclerView supplies default layout params.
        val view = LayoutInflater.from(context).inflate(R.layout.view_country , null)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val filePathImage = arrayCountryPath[position]

        // The listener is set again on every bind and captures this bind's path, so a recycled
        // holder always reports the row it currently shows.
        holder.view.setOnClickListener {

            onItemClickListener.onClick(filePathImage)

            contextFragment.dismiss()

        }

        holder.nameCountry.text = SplashScreen.getNameCountry(context, filePathImage)

        SplashScreen.changeImageCountry(context , holder.imageCountry , filePathImage)

    }

    /**
     * Looks up both child views once when the row is inflated, so binding does no further
     * searches.
     */
    inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        val nameCountry : TextView = view.findViewById(R.id.name_country)
        val imageCountry : ImageView = view.findViewById(R.id.image_country)

    }

}
