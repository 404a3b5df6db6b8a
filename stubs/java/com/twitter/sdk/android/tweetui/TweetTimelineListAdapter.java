// Stand-in for the Twitter SDK's timeline list adapter (the SDK is served by no registry): it loads a timeline once and
// shows each tweet as a row of its text over its author and date.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TweetTimelineListAdapter extends BaseAdapter {
    private final Context context;
    private final List<UserTimeline.Tweet> tweets = new ArrayList<>();

    private TweetTimelineListAdapter(Context context, UserTimeline timeline) {
        this.context = context;
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                List<UserTimeline.Tweet> loaded = timeline.load();
                main.post(() -> {
                    tweets.addAll(loaded);
                    notifyDataSetChanged();
                });
            } catch (IOException e) {
                // A failed load is only logged and the list stays empty for good, unlike the SDK's
                // adapter, which can load again through its refresh.
                Log.w("TweetTimeline", "The timeline could not be loaded", e);
            }
        }).start();
    }

    @Override
    public int getCount() {
        return tweets.size();
    }

    @Override
    public Object getItem(int position) {
        return tweets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return tweets.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        UserTimeline.Tweet tweet = tweets.get(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(tweet.text);
        ((TextView) row.findViewById(android.R.id.text2)).setText(tweet.user.name + " @" + tweet.user.screenName + " · " + tweet.createdAt);
        return row;
    }

    public static class Builder {
        private final Context context;
        private UserTimeline timeline;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTimeline(UserTimeline timeline) {
            this.timeline = timeline;
            return this;
        }

        public TweetTimelineListAdapter build() {
            // A null timeline is accepted here and only fails later inside the loading thread,
            // while the SDK rejects a null timeline when the adapter is made.
            return new TweetTimelineListAdapter(context, timeline);
        }
    }
}
