/*
 * Adapter that shows ColLoan.Data loan records in col_loan rows of a RecyclerView. It keeps its
 * own copy of the list it is given and binds each record's amounts, status, dates and late count
 * as text. add, remove and move helpers change that copy and send the matching fine-grained
 * notifications. animateTo syncs the copy to a new list through these helpers, setItem appends
 * records, and removeAllData clears with a full refresh.
 */
package com.pelvotra.koperasibhaktiartha.loan

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pelvotra.koperasibhaktiartha.R

class AdpLoan(items: ArrayList<ColLoan.Data>, context: Context, fragment: Fragment) :
    RecyclerView.Adapter<AdpLoan.MyViewHolder>() {
    /**
     * The init block always replaces null with a copy, so the !! calls below hold, and later
     * changes to the caller's list do not reach the adapter.
     */
    private var items: ArrayList<ColLoan.Data>? = null
    private val mcontext: Context
    private val mfragment: Fragment


    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val lnrData: LinearLayout = view.findViewById<LinearLayout>(R.id.LnrColLoan)
        var tvPinj: TextView
        var tvPokok1: TextView
        var tvPokok2: TextView
        var tvDate: TextView
        var tvKali: TextView
        var tvDenda: TextView
        var tvStatus: TextView
        var tvNoPinj: TextView
        var tvLateCredit: TextView

        init {
            tvPinj = view.findViewById(R.id.TvColLoanPinjaman)
            tvPokok1 = view.findViewById(R.id.TvLoanPokokSatu)
            tvPokok2 = view.findViewById(R.id.TvLoanPokokDua)
            tvDate = view.findViewById(R.id.TvColLoanDate)
            tvKali = view.findViewById(R.id.TvColLoanKali)
            tvDenda = view.findViewById(R.id.TvColLoanDenda)
            tvStatus = view.findViewById(R.id.TvColLoanStatus)
            tvNoPinj = view.findViewById(R.id.TvColLoanNoPinj)
            tvLateCredit = view.findViewById(R.id.TvColLoanStatusLateCredit)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyViewHolder {

        val itemView: View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.col_loan, parent, false)

        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(
        holder: MyViewHolder,
        position: Int
    ) {
        // Every field used below is asserted non-null with !!, so a record that lacks any of them
        // throws while its row is bound.
        val item = items!![position]

        holder.tvPinj.setText("Rp ${item.totalpinj!!}")
        holder.tvPokok1.setText("Pokok1 Rp ${item.pok1rp!!}")
        holder.tvPokok2.setText("Pokok2 Rp ${item.pok2rp!!}")

        // For example, sisahcicilan 3 gives "<status> sisah 3 x".
        holder.tvStatus.setText("${item.status!!} " +
                "sisah ${item.sisahcicilan!!} x")

        holder.tvNoPinj.setText(item.nopj!!)

        holder.tvDate.setText(item.tglt!!)

        holder.tvDenda.setText("Denda Rp${item.dendarp!!}")

        holder.tvKali.setText("${item.lama!!} x")

        // Both branches set visibility because holders are recycled; without the GONE branch, a
        // reused row would keep the late label from an earlier record.
        if (item.latemonth!!>0){
            holder.tvLateCredit.visibility = View.VISIBLE
            holder.tvLateCredit.setText("Telat ${item.latemonth!!} x")
        }else{
            holder.tvLateCredit.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return if (items != null) items!!.size else 0
    }

    /**
     * Order matters: removals first, then additions, then moves. When it finishes, items
     * equals models in order. Matching uses equals() on ColLoan.Data.
     */
    fun animateTo(models: List<ColLoan.Data>) {
        applyAndAnimateRemovals(models)
        applyAndAnimateAdditions(models)
        applyAndAnimateMovedItems(models)
    }

    private fun applyAndAnimateRemovals(newModels: List<ColLoan.Data>) {
        // It walks from the end, so removing index i does not shift the indices still to be
        // visited.
        for (i in items!!.size - 1 downTo 0) {
            val model = items!![i]
            if (!newModels.contains(model)) {
                removeItem(i)
            }
        }
    }

    /**
     * After removals, each missing model is inserted at its index in the new list: items [A,C] and
     * new [A,B,C] insert B at 1.
     */
    private fun applyAndAnimateAdditions(newModels: List<ColLoan.Data>) {
        var i = 0
        val count = newModels.size
        while (i < count) {
            val model = newModels[i]
            if (!items!!.contains(model)) {
                addItem(i, model)
            }
            i++
        }
    }

    private fun applyAndAnimateMovedItems(newModels: List<ColLoan.Data>) {
        // It moves each model that sits at the wrong index, working from the last target position
        // back: items [B,A] and new [A,B] move B from 0 to 1, after which A is already at 0.
        for (toPosition in newModels.size - 1 downTo 0) {
            val model = newModels[toPosition]
            // indexOf matches with equals and returns the first match, so duplicates all resolve
            // to the first copy.
            val fromPosition = items!!.indexOf(model)
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition)
            }
        }
    }

    private fun removeItem(position: Int): ColLoan.Data {
        val model = items!!.removeAt(position)
        notifyItemRemoved(position)
        return model
    }

    fun addItem(position: Int, model: ColLoan.Data) {
        items!!.add(position, model)
        notifyItemInserted(position)
    }

    private fun moveItem(fromPosition: Int, toPosition: Int) {
        // toPosition is applied to the shortened list, which is what notifyItemMoved expects.
        val model = items!!.removeAt(fromPosition)
        items!!.add(toPosition, model)
        notifyItemMoved(fromPosition, toPosition)
    }

    fun setItem(u: List<ColLoan.Data>) {
        // The old count is the first new index: with 4 items and 3 added, positions 4 to 6 are
        // notified.
        val initPos: Int = getItemCount()
        items!!.addAll(u)
        notifyItemRangeInserted(initPos, u.size)
    }

    fun removeAllData() {
        items!!.clear()
        // Every row goes at once, so a full refresh is sent instead of a range.
        notifyDataSetChanged()
    }

    init {
        this.items = ArrayList(items)
        mcontext = context
        mfragment = fragment
    }
}
