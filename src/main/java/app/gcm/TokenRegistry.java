/*
 * Keeps the device's push tokens in a list persisted to data/tokens.dat under the app files
 * folder, and uploads the ones the server has not acknowledged. fetchToken gets a token from
 * InstanceID, adds it if its string is new, saves, and then uploads. refreshTokens re-requests
 * every stored token. Uploads read the user from data/me.dat and send an AddTokenRequest. On
 * SUCCESS the sent tokens are flagged as received and saved again. The list is shared between the
 * fetch thread and the HTTP response callback.
 */
package app.gcm;

import android.content.Context;
import android.util.Log;

import com.badlogic.gdx.Net;
import com.google.android.gms.iid.InstanceID;
import com.brarito.milelia.MileLiaGame;

import codec.Encoding;

import util.StringUtils;

import app.android.TokenOptionsUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

import json.JsonManager;
import json.objects.request.AddTokenRequest;
import json.objects.response.BaseResponse;
import json.objects.storage.Token;
import json.objects.storage.User;

import app.core.GameContext;
import app.net.NetworkConfig;
import app.net.RequestManager;

public class TokenRegistry {
    public Context context;
    /**
     * Filled from the token file at construction. Every save writes it and every upload filters
     * it.
     */
    public final ArrayList<Token> tokens;

    public TokenRegistry(Context context) {
        this.context = context;
        this.tokens = this.loadTokens();
    }

    /**
     * Tokens count as duplicates when their strings are equal, whatever their entity or scope.
     * False tells fetchToken to skip saving.
     */
    public final boolean addToken(Token token) {
        for (Token existing : this.tokens) {
            if (!StringUtils.areEqual(existing.getToken(), token.getToken())) continue;
            return false;
        }
        synchronized (this.tokens) {
            this.tokens.add(token);
        }
        return true;
    }

    /**
     * When called from an upload, these are the same objects held in tokens, so the save below
     * persists the flag.
     */
    public final void markReceived(ArrayList<Token> acceptedTokens) {
        for (Token token : acceptedTokens) {
            token.setReceivedByServer(true);
        }
        this.saveTokens();
    }

    /**
     * Falls back to the device's default locale language. fetchToken passes null, so new tokens
     * always get that.
     */
    public final String resolveLanguage(User me) {
        if (me != null && !StringUtils.isEmpty(me.getLanguage())) {
            return me.getLanguage();
        }
        return Locale.getDefault().getLanguage();
    }

    /**
     * Runs fetchToken on its own thread, "get-gcm-token", because InstanceID.getToken does network
     * I/O and blocks.
     */
    public void fetchTokenInBackground(final String authorizedEntity, final String scope) {
        new Thread(new Runnable(){

            @Override
            public void run() {
                TokenRegistry.this.fetchToken(authorizedEntity, scope);
            }
        }, "get-gcm-token").start();
    }

    public final File getTokenFile() {
        // Creates the data folder on every call, so saveTokens can open the file even on first
        // use.
        File dataFolder = new File(this.context.getFilesDir() + "/data/tokens.dat");
        File parent = dataFolder.getParentFile();
        parent.mkdirs();
        return dataFolder;
    }

    public final void fetchToken(String authorizedEntity, String scope) {
        String token = null;
        try {
            InstanceID instanceID = InstanceID.getInstance(this.context);
            token = instanceID.getToken(authorizedEntity, scope);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        if (token != null) {
            Log.d("GCM RegId", token);
            // New tokens have device type 1 and no options.
            if (this.addToken(new Token(token, authorizedEntity, scope, this.resolveLanguage(null), 1, null))) {
                this.saveTokens();
            }
        }
        // Runs even when no token was obtained, so earlier unacknowledged tokens are retried.
        this.uploadPendingTokens();
    }

    public final File getUserFile() {
        return new File(this.context.getFilesDir() + "/data/me.dat");
    }

    /**
     * Reads the whole file into a buffer sized from its length and decodes it with JsonManager. A
     * missing file or any error gives null.
     */
    public final String readFile(File file) {
        try {
            if (file.exists()) {
                int count = (int)file.length();
                byte[] encoded = new byte[count];
                try {
                    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                    try {
                        buf.read(encoded, 0, count);
                    }
                    finally {
                        buf.close();
                    }
                    return JsonManager.getJsonFromBytes(encoded);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final ArrayList<Token> loadTokens() {
        File file = this.getTokenFile();
        String content = this.readFile(file);
        if (content != null) {
            try {
                return JsonManager.getObject(content, ArrayList.class);
            }
            catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // Reached for a missing, unreadable or unparsable file, so the registry starts empty
        // instead of failing.
        return new ArrayList();
    }

    /**
     * Keeps entity, scope, language, device type and options for each token. A token whose request
     * throws IOException is dropped. If every request fails the list ends empty, and the file
     * keeps its old contents because saveTokens skips an empty list.
     */
    public void refreshTokens() {
        ArrayList<Token> renewed = new ArrayList<Token>();
        InstanceID instanceID = InstanceID.getInstance(this.context);
        for (Token token : this.tokens) {
            try {
                String refreshedToken = instanceID.getToken(token.getAuthorizedEntity(), token.getScope(), TokenOptionsUtil.toBundle(token.getOptions()));
                renewed.add(new Token(refreshedToken, token.getAuthorizedEntity(), token.getScope(), token.getLanguageCode(), token.getDeviceType(), token.getOptions()));
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.tokens.clear();
        this.tokens.addAll(renewed);
        this.saveTokens();
        this.uploadPendingTokens();
    }

    public final void saveTokens() {
        // An empty list is never written, so the file cannot be cleared through this method.
        if (this.tokens.size() == 0) {
            return;
        }
        try {
            String data = JsonManager.getString(this.tokens);
            // The stored bytes are encoded only when MileLiaGame.isTouchEnabled() is true;
            // otherwise plain UTF-8 JSON is written.
            byte[] encoded = MileLiaGame.isTouchEnabled() ? Encoding.encode(data) : data.getBytes("UTF-8");
            // Checked before opening the stream, because FileOutputStream truncates the file on
            // open and would erase the saved tokens.
            if (encoded == null || encoded.length == 0) {
                return;
            }
            OutputStream buff = new BufferedOutputStream(new FileOutputStream(this.getTokenFile()));
            try {
                buff.write(encoded);
            }
            finally {
                buff.close();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void sendTokens(final ArrayList<Token> acceptedTokens) {
        // Creates a RequestManager lazily when none exists yet, so an upload can run before the
        // rest of the game has set one up.
        if (GameContext.requestManager == null) {
            GameContext.requestManager = new RequestManager(new NetworkConfig());
        }
        String userJson = this.readFile(this.getUserFile());
        User me = null;
        try {
            if (!StringUtils.isEmpty(userJson)) {
                me = JsonManager.getObject(userJson, User.class);
            }
        }
        catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Without a stored user id nothing is sent, and the tokens stay pending for the next
        // upload.
        if (me != null && !StringUtils.isEmpty(me.getId())) {
            final AddTokenRequest request = new AddTokenRequest(me.getId(), me.getFacebookId(), acceptedTokens);
            try {
                request.doRequestAsync(new Net.HttpResponseListener(){

                    @Override
                    public void handleHttpResponse(Net.HttpResponse httpResponse) {
                        try {
                            BaseResponse response = request.getResponse(BaseResponse.class);
                            // Only a SUCCESS result marks tokens received. Failures and other
                            // results leave them pending to be retried.
                            if (response != null && response.request_result == BaseResponse.ResponseResult.SUCCESS) {
                                TokenRegistry.this.markReceived(acceptedTokens);
                            }
                        }
                        catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failed(Throwable t) {
                        t.printStackTrace();
                    }

                    @Override
                    public void cancelled() {
                    }
                });
            }
            catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public final void uploadPendingTokens() {
        try {
            ArrayList<Token> pending = new ArrayList<Token>();
            for (Token token : this.tokens) {
                // Tokens the server already has are still resent to local and test servers.
                if (token.isReceivedByServer() && !MileLiaGame.isLocalHost() && !MileLiaGame.isTestServer()) continue;
                pending.add(token);
            }
            // No request is made when nothing is pending.
            if (pending.size() > 0) {
                this.sendTokens(pending);
            }
        }
        catch (Exception e) {
            MileLiaGame.reportError(e, true);
        }
    }

}
