/*
 * Binds each comment in the given list to a row showing the writer's picture, name, date and text.
 * It is display-only, with no click handling, and it reads the list by reference for both the
 * count and each bind.
 */
package module.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelvitor.R;

import java.util.List;

import module.models.Comment;

/**
 * Adapter for an ad's comments: who wrote it, when, and the text.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.SectionHolder> {

    private Context mContext;
    private List<Comment.CommentData> commentList;

    public CommentsAdapter(Context mContext, List<Comment.CommentData> commentList) {
        this.mContext = mContext;
        this.commentList = commentList;
    }

    @Override
    public int getItemCount() {
        return commentList.size();
    }

    @Override
    public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.comment_item_row, parent, false);
        return new SectionHolder(view);
    }

    @Override
    public void onBindViewHolder(SectionHolder holder, int position) {

        // Values are shown exactly as the model returns them; nothing is formatted or checked.
        Comment.CommentData comment = commentList.get(position);

        holder.textViewName.setText(comment.getUserName());
        // Shows the created-at value as given, with no date parsing.
        holder.textViewDate.setText(comment.getCreatedAt());
        holder.textViewComment.setText(comment.getComment());

        // Loads the writer's picture only when a URL is present, using the profile placeholder
        // while it loads.
        if (!TextUtils.isEmpty(comment.getUserPicture())) {
            Glide.with(mContext).load(comment.getUserPicture())
                    .placeholder(R.drawable.profile_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(holder.imageViewUser);
        } else {
            // Cancels any load still pending on this recycled view, so an earlier commenter's
            // picture cannot appear over the profile placeholder.
            Glide.clear(holder.imageViewUser);
            holder.imageViewUser.setImageResource(R.drawable.profile_placeholder);
        }
    }

    public class SectionHolder extends RecyclerView.ViewHolder {
        ImageView imageViewUser;
        TextView textViewName, textViewDate, textViewComment;

        public SectionHolder(View itemView) {
            super(itemView);
            imageViewUser = (ImageView) itemView.findViewById(R.id.imageViewUser);
            textViewName = (TextView) itemView.findViewById(R.id.textViewName);
            textViewDate = (TextView) itemView.findViewById(R.id.textViewDate);
            textViewComment = (TextView) itemView.findViewById(R.id.textViewComment);
        }
    }
}
