/*
 * Adapter for a list of switches, one for each radio (Wifi, Bluetooth, GPS) that the current
 * action needs but that is off. Calling notifyDataSetChanged(permissions) marks which radios are
 * needed and filters the visible rows; if all are already on, it skips the list and reports
 * straight to the callback. Flipping a row's switch waits one second, asks that radio's handler to
 * turn it on or off, and then reports whether every shown row is now on. setEnable lets outside
 * code refresh a row when a radio changes state, including adding back one that went off.
 * setCallback must be called before either notification or binding, since both use the callback
 * without a null check.
 */
package com.elrilin.sharex.ui.permission;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrilin.sharex.R;
import com.elrilin.sharex.base.BaseActivity;
import com.elrilin.sharex.connection_handlers.BluetoothConnectionHandler;
import com.elrilin.sharex.connection_handlers.IConnectionHandler;
import com.elrilin.sharex.connection_handlers.LocationHandler;
import com.elrilin.sharex.connection_handlers.WifiConnectionHandler;
import com.elrilin.sharex.util.EnumUtil;
import com.elrilin.sharex.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionAdapter  extends RecyclerView.Adapter<PermissionAdapter.ViewHolder> {

    /**
     * Types asked for by the last notifyDataSetChanged(list) call. It starts empty, so setEnable
     * cannot add rows before that call.
     */
    private ArrayList<PermissionType> _permissions =  new ArrayList<PermissionType>();
    /**
     * The full, fixed set of three models. Rows are drawn only from _filterData.
     */
    private  ArrayList<PermissionModel> _listData = new ArrayList<PermissionModel>();
    /**
     * The rows actually shown. Adapter positions index into this list.
     */
    private ArrayList<PermissionModel> _filterData;
    IEnablePermissionAction _actionCallback;
    BaseActivity _activity;
    EnumUtil.SystemAction _action;
    /**
     * Each model reads its handler's state when built and starts with needToAcquire false, so the
     * first filterData call returns an empty list.
     */
    public PermissionAdapter(BaseActivity activity){
        _listData.addAll(Arrays.asList(
                new PermissionModel("Wifi", PermissionType.WIFI, new WifiConnectionHandler(activity)),
                new PermissionModel("Bluetooth", PermissionType.BLUETOOTH,new BluetoothConnectionHandler(activity)),
                new PermissionModel("GPS", PermissionType.LOCATION,new LocationHandler(activity))
                ));
        _filterData = filterData();
        _activity=activity;
    }

    /**
     * The action is passed unchanged to every callback so the host knows which operation the check
     * was for.
     */
    public void  setAction(EnumUtil.SystemAction action){
        _action=action;
    }

    /**
     * Returns the adapter's own list object, so changes made through it affect the adapter.
     */
    public  ArrayList<PermissionModel> getModel(){
        return _listData;
    }

    public void setCallback(IEnablePermissionAction callback){
        this._actionCallback=callback;
    }

    /**
     * Sets needToAcquire on a model only if its type was requested and its handler reports off.
     * Returns true only when every requested radio is on. Example: with [WIFI, LOCATION]
     * requested, Wifi on and GPS off, Wifi gets false, GPS gets true, and the result is false. An
     * empty request returns true.
     */
    private boolean enableAcquirePermission(ArrayList<PermissionType> permissions){
        boolean result=true;
        for(PermissionModel permission: _listData){
            if(permissions.contains(permission.PermissionType)) {
                boolean isEnable=permission.Handler.isEnable();
                permission.needToAcquire = !isEnable;
                result &=isEnable;
            } else
                permission.needToAcquire = false;
        }
        return result;
    }
    /**
     * Overload that takes the requested types and returns true when they are all already on.
     */
    public boolean notifyDataSetChanged( ArrayList<PermissionType> permissions){
        this._permissions = permissions;
        boolean result=enableAcquirePermission(permissions);
        // Nothing needs acquiring, so the shown list is emptied and the callback gets null rather
        // than TRUE or FALSE.
        if(result){
            _filterData=new ArrayList<>();
            this._actionCallback.NotifyEnableAllPermissions(_action, null);
        }
        else {
            // Some radio is off: rebuild the visible rows and redraw them.
            _filterData = filterData();
            this.notifyDataSetChanged();
        }
        return result;
    }

    private ArrayList<PermissionModel> filterData(){
        ArrayList<PermissionModel> result = new  ArrayList<PermissionModel>();
        for(PermissionModel permission: _listData){
            // The handler is checked again, so a radio that came on after being marked is not
            // shown.
            if(permission.needToAcquire && !permission.Handler.isEnable())
                result.add(permission);
        }
        return result;
    }

    /**
     * Re-adds a requested radio that was on at request time (needToAcquire false) but has since
     * turned off, as an OFF row. Setting needToAcquire keeps it from being appended twice.
     */
    private void addAdditionalData(PermissionType type){
        for(PermissionModel permission: _listData){
            if(permission.PermissionType==type && !permission.needToAcquire && _permissions.contains(type)){
                permission.needToAcquire=true;
                permission.IsEnable=false;
                permission.status= IConnectionHandler.SWITCH_STATUS.OFF;
                _filterData.add(permission);
            }
        }


    }

    /**
     * The row's state is always read back from its handler.
     */
    public void setEnable(PermissionType type, Boolean isEnable){
        PermissionModel updateModel=null;
        int index=-1;
        // If no row matches, updateModel ends up holding the last row, but index stays -1, so it
        // is not used.
        for(int i=0;i<_filterData.size();i++){
            updateModel = _filterData.get(i);
            if(updateModel.PermissionType == type) {
                index = i;
                break;
            }
        }
        // A shown row is refreshed in place. Otherwise the radio may need adding back, which
        // changes the row count, so the whole list is redrawn.
        if(index > -1){
            updateModel.IsEnable = updateModel.Handler.isEnable();
            updateModel.status = updateModel.IsEnable ? IConnectionHandler.SWITCH_STATUS.ON : IConnectionHandler.SWITCH_STATUS.OFF;
            this.notifyItemChanged(index);
        }
        else {
            addAdditionalData(type);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public PermissionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View conversationView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_permission, parent, false);
        // Return a new holder instance
        return new PermissionAdapter.ViewHolder(conversationView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final PermissionModel model = _filterData.get(position);

        viewHolder.tvPermisson.setText(model.Title);
        viewHolder.ivPermission.setImageResource(GetImageResourceId(model));
        viewHolder.ivPermission.setBackgroundColor(model.IsEnable ? _activity.getColor(R.color.colorPrimary)  : _activity.getColor(R.color.CCC));
        // Detach the old listener first. Otherwise a recycled view would fire the previous row's
        // listener when setChecked runs below.
        viewHolder.sPermission.setOnCheckedChangeListener(null);
        // Status picks one of three controls to show, with no animation. ON shows the icon,
        // CHANGING the progress bar, and anything else the switch, unchecked.
        switch (model.status){
            case ON:
                setPermissionControlUI(viewHolder.iPermission,viewHolder.sPermission,viewHolder.pPermission,0);
                break;
            case CHANGING:
                setPermissionControlUI(viewHolder.pPermission,viewHolder.iPermission,viewHolder.sPermission,0);
                break;
            default:
                setPermissionControlUI(viewHolder.sPermission,viewHolder.pPermission,viewHolder.iPermission,0);
                viewHolder.sPermission.setChecked(false);
                break;
        }
        // Every bind reports whether all shown rows are on, so the host learns when the last one
        // has been turned on.
        this._actionCallback.NotifyEnableAllPermissions(_action,CanStartConnect());
        viewHolder.sPermission.setOnCheckedChangeListener((compoundButton,isChecked)->{
            // Rows not needed by the current request ignore the switch.
            if(model.needToAcquire) {
                // Show the spinner in place of the switch while the turn request is pending.
                setPermissionControlUI(viewHolder.pPermission,viewHolder.iPermission,viewHolder.sPermission,100);
                Utils.setTimeout(new Runnable() {
                    @Override
                    public void run() {
                        // IsEnable is read back from the handler, so a radio that did not turn on
                        // (or turns on later, from a settings screen) does not count as on. A
                        // result other than ON or OFF leaves the row showing the spinner.
                        IConnectionHandler.SWITCH_STATUS result=model.Handler.turn(isChecked ? IConnectionHandler.TURNTYPE.ON:IConnectionHandler.TURNTYPE.OFF);
                        model.IsEnable = model.Handler.isEnable();
                        // Storing the status keeps the row's state when it is rebound after
                        // scrolling.
                        switch (result){
                            case ON:
                            {
                                model.status = IConnectionHandler.SWITCH_STATUS.ON;
                                viewHolder.ivPermission.setBackgroundColor(_activity.getColor(R.color.colorPrimary));
                                setPermissionControlUI(viewHolder.iPermission, viewHolder.pPermission,viewHolder.sPermission, 100);
                            }
                            break;
                            case OFF:{
                                model.status = IConnectionHandler.SWITCH_STATUS.OFF;
                                viewHolder.ivPermission.setBackgroundColor(_activity.getColor(R.color.CCC));
                                setPermissionControlUI(viewHolder.sPermission, viewHolder.pPermission,viewHolder.iPermission, 100);
                            }
                            break;
                            default:
                            break;                    }
                        // Report again after each attempt, since this row may have been the last
                        // one off.
                        _actionCallback.NotifyEnableAllPermissions(_action,CanStartConnect());
                    }
                }, 1000);
            }
        });
    }

    /**
     * Fades the two hidden controls to transparent and sets them GONE when their animations end.
     * The shown control fades to opaque and is set VISIBLE only when its animation ends. A
     * duration of 0 applies the change at once.
     */
    final void setPermissionControlUI(View visibilityControl,View hiddenControl1, View hiddenControl2, int duration){
        hiddenControl1.animate().alpha(0.0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hiddenControl1.setVisibility(View.GONE);
            }
        });
        hiddenControl2.animate().alpha(0.0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hiddenControl2.setVisibility(View.GONE);
            }
        });
        visibilityControl.animate().alpha(1.0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                visibilityControl.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts only the filtered rows, not all three models.
        return _filterData.size();
    }

    /**
     * True when every shown row is on. It is also true for an empty list.
     */
    final  boolean CanStartConnect(){
        for (PermissionModel model: _filterData ) {
            if(!model.IsEnable) return false;
        }
        return true;
    }

    /**
     * HOTSPOT has an icon, but no model in _listData is built with that type.
     */
    private  int GetImageResourceId(PermissionModel model){
        switch (model.PermissionType){
            case BLUETOOTH: return R.drawable.ic_baseline_bluetooth_24;
            case HOTSPOT:return  R.drawable.ic_hotpots_24;
            case WIFI:return R.drawable.ic_baseline_wifi_24;
            case LOCATION:return R.drawable.ic_baseline_location_on_24;
            default:return R.drawable.ic_signal;
        }
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public static class ViewHolder extends RecyclerView.ViewHolder {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        public TextView tvPermisson;
        /**
         * sPermission is the toggle, pPermission the spinner and iPermission the icon shown once a
         * radio is on. ivPermission is the radio's icon, whose background color shows on or off.
         */
        public Switch sPermission;
        public ImageView ivPermission;
        public ProgressBar pPermission;
        public  ImageView iPermission;


        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public ViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);

            tvPermisson = itemView.findViewById(R.id.tvPermisson);
            sPermission = itemView.findViewById(R.id.sPermission);
            ivPermission=itemView.findViewById(R.id.ivPermission);
            pPermission =itemView.findViewById(R.id.pPermission);
            iPermission=itemView.findViewById(R.id.iPermission);

        }
    }
}
