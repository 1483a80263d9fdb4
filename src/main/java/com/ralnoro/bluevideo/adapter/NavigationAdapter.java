/*
 * Binds a list of column categories to tab views, showing each category's name. Once
 * setParentWidth is given a non-zero width, the first inflated tab is measured to work out how
 * many tabs fit and a width per tab that shares out the leftover space. That width is cached in
 * convertViewWidth and exposed through getConvertViewWidth along with getShowViewNum.
 * setParentWidth must come before the views are inflated, or no sizing or margins are applied.
 */
package com.ralnoro.bluevideo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.model.NewsClassify;
import com.ralnoro.bluevideo.utils.DensityUtil;

import java.util.List;

public class NavigationAdapter extends BaseAdapter {
    
    //栏目
    private List<NewsClassify> list;
    private Context cont;
    private int convertViewWidth;
    private int parentWidth;
    private int showViewNum;
    
    /**
     * Passing a width presets convertViewWidth, so getView skips the measuring step.
     */
    public NavigationAdapter(Context cont, List<NewsClassify> list, int width){
        this.cont = cont;
        this.list = list;
        this.convertViewWidth = width;
    }
    
    public NavigationAdapter(Context cont, List<NewsClassify> list){
        this.cont = cont;
        this.list = list;
    }
    
    public NavigationAdapter(Context cont){
        this.cont = cont;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public NewsClassify getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * 使用ViewHolder模式
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if(convertView == null){
            holder = new Holder();
            
            convertView = View.inflate(cont, R.layout.navigation_item, null);
            holder.column_name = (TextView)convertView.findViewById(R.id.column_name);
            
            //为了适应每一个设备的大小，我们这里动态调整Tab项的宽度
            if(parentWidth != 0){
                // Computed once: after the first tab sets convertViewWidth, later tabs reuse the
                // cached value.
                if(convertViewWidth == 0){
                    int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    
                    convertView.measure(w, h);
                    
                    int width = convertView.getMeasuredWidth();
                    // For example, parentWidth 1080 and a measured tab width of 200 give
                    // showViewNum 5, a surplus of 1080 − 1000 = 80, 16 added to each tab and
                    // convertViewWidth 216.
                    showViewNum = parentWidth / width;
                    //计算多余了多少
                    int surplusWidth = parentWidth - showViewNum * width;
                    //将多出来的除以总共有多少个View,每一个增多多少
                    int everyViewCanAddLen = surplusWidth / showViewNum;
                    
                    convertViewWidth = width + everyViewCanAddLen;
                }
                
                // Each tab's label wraps its content with 10 dp of horizontal margin, converted to
                // pixels for the device.
                LinearLayout.LayoutParams lyp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lyp.setMargins(DensityUtil.dip2px(cont, 10), 0, DensityUtil.dip2px(cont, 10), 0);
                holder.column_name.setLayoutParams(lyp);
            }
            
            convertView.setTag(holder);
        } else{
            //复用
            holder = (Holder) convertView.getTag();
        }
        //赋值
        holder.column_name.setText(getItem(position).getCart());
        return convertView;
    }
    
    static class Holder{
        private TextView column_name;
    }
    
    public int getConvertViewWidth(){
        return this.convertViewWidth;
    }
    
    /**
     * Has an effect only for views inflated afterwards, since sizing happens only when a new view
     * is created.
     */
    public void setParentWidth(int width){
        this.parentWidth = width;
    }
    
    public int getShowViewNum(){
        return this.showViewNum;
    }
    
    public List<NewsClassify> getList(){
        return this.list;
    }
    
    public void setList(List<NewsClassify> list){
        this.list = list;
    }
    
}
