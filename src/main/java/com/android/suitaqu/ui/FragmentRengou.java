/*
 * Shows a menu of produce buttons. Each tap fills a RegouInfo with fixed text, an image, a phone
 * number and two stream URLs, then passes it to an InfoDialog as a Parcelable argument. The dialog
 * binds the info to its layout through data binding and offers a dial button. A tap on either
 * video label opens a FragmentZhiboVideo, shown by ActivityMain, for that stream and device
 * number. Two pairs of buttons each share one entry.
 */
package com.android.suitaqu.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.suitaqu.R;
import com.android.suitaqu.databinding.FragmentRengouInfoBinding;

public class FragmentRengou extends BaseTrackerFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rengou, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The six product buttons and back all route to onClick below.
        $(R.id.btnDapengdongzao).setOnClickListener(this);
        $(R.id.btnXihongshi).setOnClickListener(this);
        $(R.id.btnHuanggua).setOnClickListener(this);
        $(R.id.btnWenshidongzao).setOnClickListener(this);
        $(R.id.btnPutao).setOnClickListener(this);
        $(R.id.btnShuipeishucai).setOnClickListener(this);
        $(R.id.back).setOnClickListener(this);
    }

    /**
     * Travels between fragments through Bundle arguments, so every field must survive the parcel
     * round trip.
     */
    public static class RegouInfo implements Parcelable {
        public String name;
        public String desc;
        public String phone;
        public int imageRes;
        public String video1;
        public String video2;
        public long devAddr;

        public RegouInfo() {
        }

        @Override
        public int describeContents() {
            // The content holds no file descriptors, so no flags are reported.
            return 0;
        }

        /**
         * The write order here must match the read order in the Parcel constructor; a field added
         * on only one side shifts every later value.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(desc);
            dest.writeString(phone);
            dest.writeInt(imageRes);
            dest.writeString(video1);
            dest.writeString(video2);
            dest.writeLong(devAddr);
        }

        protected RegouInfo(Parcel in) {
            name = in.readString();
            desc = in.readString();
            phone = in.readString();
            imageRes = in.readInt();
            video1 = in.readString();
            video2 = in.readString();
            devAddr = in.readLong();
        }

        /**
         * getParcelable uses this CREATOR to rebuild the object when the dialog reads its
         * arguments.
         */
        public static final Parcelable.Creator<RegouInfo> CREATOR = new Parcelable.Creator<RegouInfo>() {
            @Override
            public RegouInfo createFromParcel(Parcel source) {
                return new RegouInfo(source);
            }

            @Override
            public RegouInfo[] newArray(int size) {
                return new RegouInfo[size];
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getFragmentManager().popBackStack();
                break;

            case R.id.btnDapengdongzao: {
                // Each case builds a fresh RegouInfo; devAddr is later handed to the video
                // fragment along with the chosen stream.
                RegouInfo info = new RegouInfo();
                info.desc = "品种：大棚冬枣\n成熟月份：7月~10月\n认购价格：1200元/年/4株\n认购期限：1年期\n联系人：王小明";
                info.imageRes = R.drawable.regou_dongzao;
                info.name = "大棚冬枣";
                info.phone = "13800000000";
                info.video1 = "http://video.example:8080/3HK6F100014SN2S_0.m3u8?key=YOUR_STREAM_KEY";
                info.video2 = "http://video.example:8080/3HK6F100014H5Y6_0.m3u8?key=YOUR_STREAM_KEY";
                info.devAddr = 5;

                InfoDialog.newInstance(info).show(getChildFragmentManager(), "");
            } break;

            case R.id.btnWenshidongzao: {
                RegouInfo info = new RegouInfo();
                info.desc = "品种：温室冬枣\n成熟月份：6月~8月\n认购价格：1200元/年/4株\n认购期限：1年期\n联系人：王小明";
                info.imageRes = R.drawable.rengou_dongzao2;
                info.name = "温室冬枣";
                info.phone = "13800000000";
                info.video1 = "http://video.example:8080/3HK6F100014RBE6_0.m3u8?key=YOUR_STREAM_KEY";
                info.video2 = "http://video.example:8080/3HK6F100014XFHD_0.m3u8?key=YOUR_STREAM_KEY";
                info.devAddr = 2;

                InfoDialog.newInstance(info).show(getChildFragmentManager(), "");
            } break;

            // Both buttons fall through to the same entry, so they open identical details.
            case R.id.btnXihongshi:
            case R.id.btnHuanggua: {
                RegouInfo info = new RegouInfo();
                info.desc = "品种：椰糠圣女果\n成熟月份：2月~6月\n认购价格：1000元/年/行\n认购期限：一年期\n联系人：王小明";
                info.imageRes = R.drawable.rengou_xihongshi;
                info.name = "椰糠圣女果";
                info.phone = "13800000000";
                info.video1 = "http://video.example:8080/3HK6F100014GHPN_0.m3u8?key=YOUR_STREAM_KEY";
                info.video2 = "http://video.example:8080/3HK6F1000144L3C_0.m3u8?key=YOUR_STREAM_KEY";
                info.devAddr = 1;

                InfoDialog.newInstance(info).show(getChildFragmentManager(), "");
            } break;

            // As above, both ids show one shared entry; ids with no case here do nothing.
            case R.id.btnShuipeishucai:
            case R.id.btnPutao: {
                RegouInfo info = new RegouInfo();
                info.desc = "品种：水培蔬菜\n成熟月份：40天一茬\n认购价格：1000元/茬/床\n认购期限：一茬\n联系人：王小明";
                info.imageRes = R.drawable.rengou_shoucai;
                info.name = "水培蔬菜";
                info.phone = "13800000000";
                info.video1 = "http://video.example:8080/3HK6F100014C56S_0.m3u8?key=YOUR_STREAM_KEY";
                info.video2 = "http://video.example:8080/3HK6F100014TKM6_0.m3u8?key=YOUR_STREAM_KEY";
                info.devAddr = 4;

                InfoDialog.newInstance(info).show(getChildFragmentManager(), "");
            } break;
        }
    }

    public static class InfoDialog extends DialogFragment implements View.OnClickListener {

        /**
         * Read from the arguments in onCreate, so the dialog must be created through newInstance.
         */
        private RegouInfo mInfo;

        private static final String KEY_INFO = "INFO";

        public static InfoDialog newInstance(RegouInfo info) {
            Bundle b = new Bundle();
            b.putParcelable(KEY_INFO, info);
            InfoDialog dialog = new InfoDialog();
            dialog.setArguments(b);

            return dialog;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mInfo = getArguments().getParcelable(KEY_INFO);
            // setStyle must run before the dialog is created, which is why it sits in onCreate; it
            // selects no frame and the NewDialog theme.
            setStyle(STYLE_NO_FRAME, R.style.NewDialog);
            setCancelable(true);
        }

        @Override
        public void onStart() {
            super.onStart();
            // getDialog returns a dialog here because super.onStart runs after the dialog has been
            // created.
            getDialog().setCanceledOnTouchOutside(true);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The generated binding fills the layout from mInfo; the video1 and video2 views are
            // routed to this dialog's onClick.
            FragmentRengouInfoBinding binding = FragmentRengouInfoBinding.inflate(inflater, container, false);
            binding.setInfo(mInfo);
            binding.video1.setOnClickListener(this);
            binding.video2.setOnClickListener(this);
            return binding.getRoot();
        }

        /**
         * Filled lazily by the first call to $ from getView, and reused afterwards.
         */
        private View mRootView;

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InfoDialog.this.dismiss();
                }
            });
            view.findViewById(R.id.phone).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // ACTION_DIAL opens the dialer with the number filled in but places no call;
                    // the number is fixed in this string.
                    Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "13800000000"));

                    try {
                        startActivity(in);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(InfoDialog.this.getActivity(), "yourActivity is not founded", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * Looks up a view inside the dialog's root; it only works once onCreateView has returned a
         * view, because getView is null before that.
         */
        protected <V extends View> V $(@IdRes int resId) {
            if (mRootView == null) {
                mRootView = getView();
            }

            return (V) mRootView.findViewById(resId);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return super.onCreateDialog(savedInstanceState);
        }

        @Override
        public void onClick(View v) {
            // The clicked view must be a TextView, since its label becomes the title passed to the
            // video fragment.
            String desc = ((TextView) v).getText().toString();
            String url = null;
            switch (v.getId()) {
                case R.id.video1:
                    url = mInfo.video1;
                    break;

                case R.id.video2:
                    url = mInfo.video2;
                    break;
            }

            // A click from any other view leaves url null and does nothing. Otherwise the video
            // screen is shown and the dialog closes.
            if (url != null) {
                ActivityMain activity = (ActivityMain) getActivity();
                activity.showFragment(FragmentZhiboVideo.newInstance(desc, url, mInfo.devAddr));
                dismiss();
            }
        }
    }
}
