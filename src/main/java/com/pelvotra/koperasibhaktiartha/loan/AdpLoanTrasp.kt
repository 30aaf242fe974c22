/*
 * Shows loan records in a RecyclerView, one row per ColLoan.Data item, and passes two taps per row
 * to the hosting fragment when it is a FrgLoan. The adapter keeps its own list. animateTo
 * reconciles that list with a new one by removing, then adding, then moving items, and each change
 * sends its own notification so rows animate. setItem appends items to the end, and removeAllData
 * empties the list.
 */
package com.pelvotra.koperasibhaktiartha.loan

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.pelvotra.koperasibhaktiartha.R

class AdpLoanTrasp(items: ArrayList<ColLoan.Data>, private val mcontext:Context, private val mfragment:Fragment):
    RecyclerView.Adapter<AdpLoanTrasp.MyViewHolder>() {
    /**
     * The incoming list is copied into a new ArrayList, so later edits to the caller's list don't
     * change what the adapter shows.
     */
    private var items = ArrayList<ColLoan.Data>(items)

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val lnrData: LinearLayout = view.findViewById(R.id.LnrColLoan)
        val lnrColBoxRentalBottom: LinearLayout = view.findViewById(R.id.LnrColBoxRentalBottom)
        var tvPinj: TextView = view.findViewById(R.id.TvColLoanPinjaman)
        var tvPokok1: TextView = view.findViewById(R.id.TvLoanPokokSatu)
        var tvPokok2: TextView = view.findViewById(R.id.TvLoanPokokDua)

        var tvDate: TextView = view.findViewById(R.id.TvColLoanDate)
        var tvKali: TextView = view.findViewById(R.id.TvColLoanKali)
        var tvDenda: TextView = view.findViewById(R.id.TvColLoanDenda)
        var tvStatus: TextView = view.findViewById(R.id.TvColLoanStatus)
        var tvNoPinj: TextView = view.findViewById(R.id.TvColLoanNoPinj)
        var tvColLoanShowHistory: TextView = view.findViewById(R.id.TvColLoanShowHistory)
        var tvColLoanStatusPayNow: TextView = view.findViewById(R.id.TvColLoanStatusPayNow)
        var tvLateCredit: TextView = view.findViewById(R.id.TvColLoanStatusLateCredit)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.col_loan, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val coldata=items[position]
        // Every field read with !! must be non-null for each row, or binding throws a
        // NullPointerException.
        holder.tvPinj.setText("Rp ${coldata.totalpinj!!}")

        holder.tvPokok1.setText("Pokok1 Rp ${coldata.pok1rp!!}")
        holder.tvPokok2.setText("Pokok2 Rp ${coldata.pok2rp!!}")

        holder.tvNoPinj.setText(coldata.nopj!!)
        holder.tvDate.setText(coldata.tglt!!)
        holder.tvDenda.setText("Denda Rp ${coldata.dendarp!!}")
        holder.tvKali.setText("${coldata.lama!!}x")
        // Only the exact, case-sensitive text "Lunas" counts as paid. Any other status takes the
        // else branch, which reads status with !!.
        if(coldata.status.equals("Lunas")){
            holder.tvStatus.setText("Lunas ${coldata.tglns!!}")
            holder.tvStatus.setTextColor(Color.parseColor("#4CAF50"))
            holder.lnrColBoxRentalBottom.setBackgroundResource(R.drawable.elipze_bg_primary_transparant)
            holder.tvStatus.background = null
            holder.tvLateCredit.visibility = View.GONE
        }else{
            // Both branches set the backgrounds and the late label, because a recycled holder
            // keeps what the row it showed before left.
            holder.lnrColBoxRentalBottom.background = null
            holder.tvStatus.setBackgroundResource(R.drawable.elipze_bg_yellow_transparant)
            holder.tvStatus.setTextColor(Color.parseColor("#9F000000"))
            holder.tvStatus.setText("${coldata.status!!} sisah ${coldata.sisahcicilan!!}x",)
            // A positive latemonth shows the label. For example, 2 gives "Telat 2 Bulan", while 0
            // or less hides it.
            if(coldata.latemonth!!>0){
                holder.tvLateCredit.visibility = View.VISIBLE
                holder.tvLateCredit.setText("Telat ${coldata.latemonth!!} Bulan")
            }else{
                holder.tvLateCredit.visibility=View.GONE
            }
        }
        // Each bind replaces both listeners, so a recycled holder acts on the item it shows now
        // and not on an earlier one.
        holder.tvColLoanShowHistory.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                // Under any other fragment, taps do nothing.
                if(mfragment is FrgLoan){
                    mfragment.selPaymentTraspDetail(coldata)
                }
            }
        })
        holder.tvColLoanStatusPayNow.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                if(mfragment is FrgLoan){
                    mfragment.selPaymentTrasp(coldata)
                }
            }
        })

    }

    override fun getItemCount(): Int {
        return items.size
    }
    /**
     * The order matters. For example, items [A,B,C] and new [C,A]: the removal step leaves [A,C],
     * the addition step adds nothing, and the move step moves A from 0 to 1, giving [C,A].
     */
    fun animateTo(models: List<ColLoan.Data>) {
        applyAndAnimateRemovals(models)
        applyAndAnimateAdditions(models)
        applyAndAnimateMovedItems(models)
    }

    private fun applyAndAnimateRemovals(newModels: List<ColLoan.Data>) {
        // Walking from the end means each removal shifts only indexes that were already visited.
        for (i in items.indices.reversed()) {
            val model = items[i]
            // Membership is tested with equals of ColLoan.Data.
            if (!newModels.contains(model)) {
                removeItem(i)
            }
        }
    }

    private fun applyAndAnimateAdditions(newModels: List<ColLoan.Data>) {
        for (i in newModels.indices) {
            val model = newModels[i]
            // Inserting at i lines up with newModels because the removals have already run and
            // earlier positions were handled first.
            if (!items.contains(model)) {
                addItem(i, model)
            }
        }
    }

    private fun applyAndAnimateMovedItems(newModels: List<ColLoan.Data>) {
        // Moves are skipped when the item is missing (-1) or already in place.
        for (toPosition in newModels.indices.reversed()) {
            val model = newModels[toPosition]
            val fromPosition = items.indexOf(model)
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition)
            }
        }
    }

    private fun removeItem(position: Int): ColLoan.Data {
        val model = items.removeAt(position)
        notifyItemRemoved(position)
        return model
    }

    fun addItem(position: Int, model: ColLoan.Data) {
        items.add(position, model)
        notifyItemInserted(position)
    }

    private fun moveItem(fromPosition: Int, toPosition: Int) {
        val model = items.removeAt(fromPosition)
        items.add(toPosition, model)
        notifyItemMoved(fromPosition, toPosition)
    }
    /**
     * Appends without removing duplicates. For example, with 5 rows and 3 new items, positions 5
     * to 7 are reported as inserted.
     */
    fun setItem(u:List<ColLoan.Data>) {
        val previousDataSize = itemCount
        items.addAll(u)
        notifyItemRangeInserted(previousDataSize, u.size)

    }
    fun removeAllData() {
        items.clear()
        // After clearing, a full refresh is used because no single range describes the change.
        notifyDataSetChanged()

    }



}
