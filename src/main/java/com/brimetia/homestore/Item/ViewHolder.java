/*
 * Holds one thumbnail of the screenshot strip and, on tap, opens SingleViewActivity with the
 * holder's adapter position and the whole name list. setNames must therefore be called before the
 * image can be tapped.
 */
package com.brimetia.homestore.Item;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.brimetia.homestore.R;

import java.util.ArrayList;

public class ViewHolder extends RecyclerView.ViewHolder {
    private ImageView mImageView;
    private Context context;
    private ArrayList<String> names;

    public ViewHolder(View v) {
        super(v);
        mImageView = (ImageView) v.findViewById(R.id.imagee);

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SingleViewActivity.class);
                // getAdapterPosition is read at tap time, so it reflects the holder's current
                // binding.
                intent.putExtra("id",getAdapterPosition());
                // Sent as ArrayList.toString text, which SingleViewActivity parses back into
                // names.
                intent.putExtra("names",names.toString());
                getContext().startActivity(intent);
            }
        });
        context=v.getContext();
    }

    public ImageView getImageView() {
        return mImageView;
    }
    public Context getContext(){
        return context;
    }

    public void setNames(ArrayList<String> names){
        this.names=names;
    }

}
