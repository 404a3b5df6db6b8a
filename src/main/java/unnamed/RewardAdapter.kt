/*
 * Shows the rewards list in a RecyclerView, with one inflated layout_reward row for each list
 * entry. Each bind loads the image with Glide, fills in the title, an available-count plural and a
 * points button, then wires a row click to the optional listener. Rows are read by position from
 * the shared ArrayList, so the item count and the binds both follow that list as it stands.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import biz.zetesis.busfinderdroid.R
import com.bumptech.glide.Glide

class RewardAdapter(val rewards: ArrayList<Reward>, val ctx: Context, val listener: RewardListener?) : RecyclerView.Adapter<RewardAdapter.RewardViewHolder>() {

    override fun onBindViewHolder(holder: RewardAdapter.RewardViewHolder, position: Int) {
        val reward = this.rewards.get(position);
        // Rows without an image URL skip loading and clear any image the recycled view already
        // holds.
        if(reward.image != null && reward.image!!.isNotEmpty()) {
            Glide.with(ctx).load(reward.image).into(holder.icon);
        } else {
            Glide.with(ctx).clear(holder.icon);
            holder.icon.setImageDrawable(null);
        }
        holder.titleView.setText(reward.itemName);
        // A null remainingItems is shown as 0, and the same count both picks the plural form and
        // fills in the number.
        holder.subtitleView.setText(ctx.resources.getQuantityString(R.plurals.n_available_prizes, reward.remainingItems ?: 0, reward.remainingItems ?: 0));
        holder.button.setText(ctx.getString(R.string.x_points_string, reward.creditsRequired));
        // A null canBeRequested leaves the button disabled.
        holder.button.isEnabled = reward.canBeRequested ?: false;
        // A fresh listener is set on every bind, so a recycled row reports the reward it shows
        // now, not one it showed before.
        holder.itemView.setOnClickListener {
            this@RewardAdapter.listener?.onRewardClicked(reward);
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardAdapter.RewardViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params resolve.
        val view = LayoutInflater.from(ctx).inflate(R.layout.layout_reward, parent, false);
        return RewardAdapter.RewardViewHolder(view);
    }

    override fun getItemCount(): Int {
        return rewards.size;
    }

    interface RewardListener {
        fun onRewardClicked(reward: Reward);
    }

    /**
     * Looks up the four views once per holder, so binds reuse them instead of searching the view
     * tree again.
     */
    class RewardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView = view.findViewById<AppCompatTextView>(ViewIds.rewardTitle);
        val subtitleView = view.findViewById<AppCompatTextView>(ViewIds.rewardSubtitle);
        val button = view.findViewById<AppCompatButton>(ViewIds.rewardButton);
        val icon = view.findViewById<AppCompatImageView>(ViewIds.rewardIcon);
    }
}
