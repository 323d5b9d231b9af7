/*
 * Shows FAQ entries as a numbered RecyclerView list. Tapping a row opens Activity_FAQ_Details with
 * that row's numbered question and answer as extras.
 */
package com.melveno.Adapter

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melveno.Model.Model_Faq
import com.melveno.Nishant.Activity_FAQ_Details
import com.melveno.R

class Adapter_Faq(val act: Activity, val arrFaq: ArrayList<Model_Faq>) : RecyclerView.Adapter<Adapter_Faq.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Adapter_Faq.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(inflater.inflate(R.layout.row_faq, parent, false))
    }

    /**
     * The row count follows arrFaq.size, so the list length tracks the list passed in.
     */
    override fun getItemCount() = arrFaq.size

    override fun onBindViewHolder(holder: Adapter_Faq.ViewHolder, position: Int) {
        val model: Model_Faq = arrFaq.get(position)
        holder.getPos(model)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Numbers from the holder's position plus one, so index 0 shows "1. question". The click
         * listener reads position again when tapped, so the extra carries the number the row has
         * at that moment.
         */
        fun getPos(item: Model_Faq) {
            itemView.findViewById<TextView>(R.id.txtQuestion).text = "${position + 1}. ${item.faq_question}"
            itemView.setOnClickListener {
                val intent = Intent(act, Activity_FAQ_Details::class.java)
                intent.putExtra("question", "${position + 1}. ${item.faq_question}")
                intent.putExtra("answer", item.faq_answer.toString())
                act.startActivity(intent)
            }
        }
    }
}
