// Stand-in for the Twitter SDK's user timeline (the SDK is served by no registry): the tweets of one account, read from
// the statuses/user_timeline endpoint; with -Dbackend.url set, the stand-in back end's, which keeps them in its data.
package com.twitter.sdk.android.tweetui;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.util.List;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UserTimeline {
    /** A tweet as the endpoint gives it: its text, date and author. */
    static class Tweet { long id; String createdAt, text; Author user; }
    static class Author { String name, screenName; }

    private final String screenName;

    private UserTimeline(String screenName) {
        this.screenName = screenName;
    }

    /** The account's tweets, newest first; it blocks, so it runs off the main thread. */
    List<Tweet> load() throws IOException {
        HttpUrl url = HttpUrl.get(System.getProperty("backend.url", "https://api.twitter.com") + "/1.1/statuses/user_timeline.json")
                .newBuilder().addQueryParameter("screen_name", screenName).build();
        // The request carries no authorization, which the Twitter API requires; the SDK sends its
        // calls through a signed app or guest session.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("The timeline answered " + response.code());
            return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
                    .fromJson(response.body().string(), new TypeToken<List<Tweet>>() {}.getType());
        }
    }

    public static class Builder {
        private String screenName;

        public Builder screenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public UserTimeline build() {
            return new UserTimeline(screenName);
        }
    }
}
