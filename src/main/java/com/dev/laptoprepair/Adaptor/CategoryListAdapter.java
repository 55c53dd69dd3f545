/*
 * Shows categories in a RecyclerView, one row_layout row per entry, with the category name and a
 * thumbnail loaded through Picasso. A tap on a whole row reaches the caller's callback. update
 * swaps in a new list and redraws every row. AppSession supplies the thumbnail base URL. Item ids
 * are the row positions.
 */
package com.dev.laptoprepair.Adaptor;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.HomeDto;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> {
    List<HomeDto.Result> categories;
    OnItemClickListener.OnItemClickCallback clickCallback;
    Context context;
    AppSession session;

    /**
     * Any exception raised while storing the fields or building the session is printed and
     * swallowed, so construction still returns.
     */
    public CategoryListAdapter(List<HomeDto.Result> list,Context context,OnItemClickListener.OnItemClickCallback callback) {
        try {
            this.categories = list;
            this.clickCallback=callback;
            this.context=context;
            session=new AppSession(context);
            // Stable ids are declared, and getItemId hands back the position as the id.
            setHasStableIds(true);
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {

        return categories.size();
    }

    /**
     * Empties the current list in place (unless the same list is handed back), then keeps the given list without copying it, so the
     * caller and the adapter share it.
     */
    public void update(List<HomeDto.Result> list){
        if (categories != list) categories.clear();
        categories=list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {

        // The whole row is clickable. Its listener holds the index bound here and the callback
        // from the constructor.
        viewHolder.itemView.setOnClickListener(new OnItemClickListener(i,clickCallback));
        viewHolder.tvUser.setText(categories.get(i).getCategoryName());


        // The thumbnail base and the file name are joined with no separator. For example, base
        // "T/" and image "c.png" give "T/c.png", and the log line prints that same URL.
        if(categories.get(i).getCategoryImage()!=null) {

            Picasso
                    .with(context)
                    .load(session.getUrls().getResult().getCategoryThumbnail()+categories.get(i).getCategoryImage())
                    .error(R.mipmap.ic_launcher)
                    .into(viewHolder.ivUserThumbnail);
            Log.i("dfg","sfsdfd>>"+session.getUrls().getResult().getCategoryThumbnail()+categories.get(i).getCategoryImage());
        }else{

            // With no image name, the bundled apple_service drawable is cropped to 90×90, and the
            // launcher icon serves as placeholder and error image.
            Picasso
                    .with(context)
                    .load(R.drawable.apple_service)
                    .resize(90, 90)
                    .centerCrop()
                    .error(R.mipmap.ic_launcher)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(viewHolder.ivUserThumbnail);


        }






    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_layout, viewGroup, false);

        return new ViewHolder(v);
    }

    /**
     * The id equals the position, so rows at the same index share an id across updates.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    class ViewHolder extends RecyclerView.ViewHolder{

        public ImageView ivUserThumbnail;
        public TextView tvUser;

        public ViewHolder(View view ){
            super(view);
            ivUserThumbnail=(ImageView)view.findViewById(R.id.iv_userthubnail);
            tvUser=(TextView)view.findViewById(R.id.tv_user);

        }
    }
}
