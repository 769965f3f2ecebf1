/*
 * Dialog that lists the map apps given to newInstance and hands the tapped one to its parent
 * fragment. The list travels in the arguments Bundle as Parcelable MapInfo items, so it is still
 * there when the dialog is recreated. onCreateView reads it back into an ArrayBindingAdapter that
 * binds each row's info variable. A tap calls onItemClick on the parent fragment, which must
 * implement ArrayBindingAdapter.OnItemClickListener of MapInfo, and then dismisses the dialog.
 * NavInfo is a second Parcelable holding a place's coordinates, name and address.
 */
package com.android.suitaqu.ui;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ashy.earl.util.ui.ArrayBindingAdapter;

import com.android.suitaqu.BR;
import com.android.suitaqu.R;

import java.util.ArrayList;

/**
 * 选择导航用的地图软件，选中后交给父Fragment的onItemClick
 */
public class MapChoiceDialog extends DialogFragment implements ArrayBindingAdapter.OnItemClickListener<MapChoiceDialog.MapInfo> {
    /**
     * Bundle key that newInstance writes the list under and onCreateView reads it from.
     */
    private static final String KEY_MAP_INFOS = "MAP_INFOS";

    public static MapChoiceDialog newInstance(ArrayList<MapInfo> infos) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_MAP_INFOS, infos);
        MapChoiceDialog dialog = new MapChoiceDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().setTitle("选择地图");
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // Each row inflates listitem_map_choice and binds its MapInfo to the layout variable
        // BR.info.
        ArrayBindingAdapter<MapInfo> adapter = new ArrayBindingAdapter<>(R.layout.listitem_map_choice, BR.info);
        adapter.setData(getArguments().<MapInfo>getParcelableArrayList(KEY_MAP_INFOS));
        adapter.setOnItemClickListener(this);
        list.setAdapter(adapter);
        return list;
    }

    /**
     * Requires a parent fragment that implements the listener. Otherwise the cast throws
     * ClassCastException, or a null parent throws NullPointerException.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(MapInfo info) {
        ((ArrayBindingAdapter.OnItemClickListener<MapInfo>) getParentFragment()).onItemClick(info);
        // Dismissed only after the parent has handled the choice.
        dismiss();
    }

    /**
     * One map app the user can choose: package name, label and a type code.
     */
    public static class MapInfo implements Parcelable {
        public String pkgName;
        public String name;
        /** 1 Baidu, 2 AMap (see FragmentNav) */
        public int type;

        public MapInfo() {
        }

        /**
         * Reads pkgName, name and then type, the exact order writeToParcel writes them in.
         * Changing one order without the other mixes up the fields.
         */
        protected MapInfo(Parcel in) {
            pkgName = in.readString();
            name = in.readString();
            type = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(pkgName);
            dest.writeString(name);
            dest.writeInt(type);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Required by the Parcelable contract, so getParcelableArrayList can rebuild the items.
         */
        public static final Creator<MapInfo> CREATOR = new Creator<MapInfo>() {
            @Override
            public MapInfo createFromParcel(Parcel in) {
                return new MapInfo(in);
            }

            @Override
            public MapInfo[] newArray(int size) {
                return new MapInfo[size];
            }
        };
    }

    /**
     * Navigation destination: longitude, latitude, display name and address.
     */
    public static class NavInfo implements Parcelable {
        public double lng;
        public double lat;
        public String name;
        public String address;

        public NavInfo() {
        }

        /**
         * Must stay in step with writeToParcel: two doubles first, then two strings.
         */
        protected NavInfo(Parcel in) {
            lng = in.readDouble();
            lat = in.readDouble();
            name = in.readString();
            address = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(lng);
            dest.writeDouble(lat);
            dest.writeString(name);
            dest.writeString(address);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<NavInfo> CREATOR = new Creator<NavInfo>() {
            @Override
            public NavInfo createFromParcel(Parcel in) {
                return new NavInfo(in);
            }

            @Override
            public NavInfo[] newArray(int size) {
                return new NavInfo[size];
            }
        };
    }
}
