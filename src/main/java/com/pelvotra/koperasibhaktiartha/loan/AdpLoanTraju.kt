/*
 * Shows loan records in a RecyclerView, one col_loan row each, filling amounts, dates and a status
 * row that is styled green when the status equals "Lunas" and otherwise shows remaining
 * installments and any late months. Two tappable texts in each row pass the bound record to the
 * hosting fragment when it is an FrgLoan. The adapter works on its own copy of the list it is
 * given. animateTo reshapes that copy to match a new list by removals, then additions, then moves,
 * notifying each step so the RecyclerView can animate it, while setItem appends and removeAllData
 * clears.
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

class AdpLoanTraju(items: ArrayList<ColLoan.Data>, private val mcontext: Context, private val mfragment: Fragment) :
        RecyclerView.Adapter<AdpLoanTraju.MyViewHolder>() {
    /**
     * The constructor list is copied, so later changes here and in the caller's list do not affect
     * each other; the shown code never sets this to null.
     */
    private var items: ArrayList<ColLoan.Data>? = ArrayList(items)
    
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val lnrData: LinearLayout = view.findViewById(R.id.LnrColLoan)
        val lnrColBoxRentalBottom = view.findViewById<LinearLayout>(R.id.LnrColBoxRentalBottom)
        var tvPinj: TextView = view.findViewById(R.id.TvColLoanPinjaman)
        var tvPokok1: TextView = view.findViewById(R.id.TvLoanPokokSatu)
        var tvPokok2: TextView = view.findViewById(R.id.TvLoanPokokDua)
        var tvDate: TextView = view.findViewById(R.id.TvColLoanDate)
        var tvKali: TextView = view.findViewById(R.id.TvColLoanKali)
        var tvColLoanShowHistory: TextView = view.findViewById(R.id.TvColLoanShowHistory)
        var tvColLoanStatusPayNow: TextView = view.findViewById(R.id.TvColLoanStatusPayNow)
        var tvLateCredit: TextView = view.findViewById(R.id.TvColLoanStatusLateCredit)
        var tvDenda: TextView = view.findViewById(R.id.TvColLoanDenda)
        var tvStatus: TextView = view.findViewById(R.id.TvColLoanStatus)
        var tvNoPinj: TextView = view.findViewById(R.id.TvColLoanNoPinj)
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.col_loan, parent, false)
        return MyViewHolder(itemView)
    }
    
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Every field read below with !! must be non-null in each record given to this adapter.
        val coldata = items!![position]
        
        holder.tvPinj.text = "Rp " + coldata.totalpinj!!
        holder.tvPokok1.text = "Pokok1 Rp " + coldata.pok1rp!!
        holder.tvPokok2.text = "Pokok2 Rp " + coldata.pok2rp!!
        holder.tvStatus.text = coldata.status!! + " sisah " + coldata.sisahcicilan!! + " x"
        holder.tvNoPinj.text = coldata.nopj!!
        holder.tvDate.text = coldata.tglt!!
        holder.tvDenda.text = "Denda Rp" + coldata.dendarp!!
        holder.tvKali.text = coldata.lama!! + " x"
        
        // Exact, case-sensitive match on the status string; both branches overwrite the status
        // text set above.
        if (coldata.status.equals("Lunas")){
            holder.tvStatus.text = "Lunas " + coldata.tglns!!
            holder.tvStatus.setTextColor(Color.parseColor("#4CAF50"))
            holder.lnrColBoxRentalBottom.setBackgroundResource(R.drawable.elipze_bg_primary_transparant)
            holder.tvStatus.background = null
            holder.tvLateCredit.visibility = View.GONE
        }else{
            holder.lnrColBoxRentalBottom.background = null
            holder.tvStatus.setBackgroundResource(R.drawable.elipze_bg_yellow_transparant)
            holder.tvStatus.setTextColor(Color.parseColor("#9F000000"))
            // Written without a space before x, so status "Aktif" with sisahcicilan 3 shows "Aktif
            // sisah 3x".
            holder.tvStatus.text = coldata.status!! + " sisah " + coldata.sisahcicilan!! +"x"
            // Both visibility cases are set, as are the backgrounds in both branches, because
            // recycled holders keep the state of the row they showed before.
            if (coldata.latemonth!! > 0) {
                holder.tvLateCredit.visibility = View.VISIBLE
                holder.tvLateCredit.text = "Telat " + coldata.latemonth!! + " Bulan"
            }else{
                holder.tvLateCredit.visibility = View.GONE
            }
        }
        
        // Listeners are set on every bind so a click uses this row's coldata, not the record a
        // recycled holder showed before; with any other fragment type the click does nothing.
        holder.tvColLoanShowHistory.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                if (mfragment is FrgLoan) {
                    mfragment.selPaymentTrajuDetail(coldata)
                }
            }
        })
        
        holder.tvColLoanStatusPayNow.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                if (mfragment is FrgLoan) {
                    mfragment.selPaymentTraju(coldata)
                }
            }
        })
    }
    
    override fun getItemCount(): Int {
        return items?.size ?: 0
    }
    
    /**
     * Matching uses contains and indexOf, so it depends on ColLoan.Data equality. Example: items
     * [A,B,C] and models [C,A,D]; removals leave [A,C], additions give [A,C,D], and moves shift A
     * from 0 to 1, giving [C,A,D].
     */
    fun animateTo(models: List<ColLoan.Data>) {
        applyAndAnimateRemovals(models)
        applyAndAnimateAdditions(models)
        applyAndAnimateMovedItems(models)
    }
    
    
    private fun applyAndAnimateRemovals(newModels: List<ColLoan.Data>) {
        // Walks backwards so removing index i does not shift the indices still to be visited.
        for (i in items!!.indices.reversed()) {
            val model = items!![i]
            if (!newModels.contains(model)) {
                removeItem(i)
            }
        }
    }
    
    private fun applyAndAnimateAdditions(newModels: List<ColLoan.Data>) {
        var i = 0
        val count = newModels.size
        while (i < count) {
            val model = newModels[i]
            if (!items!!.contains(model)) {
                // Inserts at the model's index in the new list.
                addItem(i, model)
            }
            i++
        }
    }
    
    private fun applyAndAnimateMovedItems(newModels: List<ColLoan.Data>) {
        // Walks from the end of the new list, moving each model to its target index.
        for (toPosition in newModels.indices.reversed()) {
            val model = newModels[toPosition]
            val fromPosition = items!!.indexOf(model)
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition)
            }
        }
    }
    
    private fun removeItem(position: Int): ColLoan.Data {
        // The list is changed before the notify, so the item count already matches when the
        // RecyclerView handles the event.
        val model = items!!.removeAt(position)
        notifyItemRemoved(position)
        return model
    }
    
    fun addItem(position: Int, model: ColLoan.Data) {
        items!!.add(position, model)
        notifyItemInserted(position)
    }
    
    private fun moveItem(fromPosition: Int, toPosition: Int) {
        val model = items!!.removeAt(fromPosition)
        items!!.add(toPosition, model)
        // Notifies with the indices from before the move.
        notifyItemMoved(fromPosition, toPosition)
    }
    
    fun setItem(u: List<ColLoan.Data>) {
        // Size is read before addAll, so the inserted range starts at the old end: 4 rows plus 3
        // new gives notifyItemRangeInserted(4, 3).
        val size = itemCount
        items!!.addAll(u)
        notifyItemRangeInserted(size, u.size)
    }
    
    fun removeAllData() {
        items!!.clear()
        // A full refresh with no per-item animation.
        notifyDataSetChanged()
    }
    
    
}
