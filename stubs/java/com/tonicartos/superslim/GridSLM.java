// Stand-in for com.tonicartos.superslim.GridSLM (SuperSLiM is not served). Only its LayoutParams are
// used: RecyclerView layout params that also carry the section layout id and the adapter position
// of the section's first item. The app lays these rows out with a plain LinearLayoutManager, so
// they extend RecyclerView.LayoutParams.
package com.tonicartos.superslim;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class GridSLM {

    public static class LayoutParams extends RecyclerView.LayoutParams {

        private int slm;
        private int firstPosition;

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public static LayoutParams from(ViewGroup.LayoutParams source) {
            return source instanceof ViewGroup.MarginLayoutParams
                    ? new LayoutParams((ViewGroup.MarginLayoutParams) source) : new LayoutParams(source);
        }

        public void setSlm(int slm) {
            this.slm = slm;
        }

        public void setFirstPosition(int firstPosition) {
            this.firstPosition = firstPosition;
        }
    }
}
