// Stand-in for Tencent Weibo's OAuth 1.0 endpoints on open.t.qq.com (request_token, the authorize page, access_token), served by ServerStandIn; tokens are kept in its section "tencentTokens".
package stub.server;

import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;

/**
 * Runs an OAuth 1.0 exchange in memory: request_token stores a random token with its callback,
 * authorize adds a six-digit verifier and links back, and access_token trades a matching token and
 * verifier once. Unlike a real OAuth 1.0 provider, which rejects a missing or wrong
 * oauth_signature or consumer key, this stub checks neither, and its authorize page asks for no
 * login.
 */
public final class TencentWeiboServer {

	private static final SecureRandom RANDOM = new SecureRandom();

	private TencentWeiboServer() {
	}

	/** Adds the three paths to ServerStandIn. */
	public static void register() {
		ServerStandIn.handle("/cgi-bin/request_token", TencentWeiboServer::requestToken);
		ServerStandIn.handle("/cgi-bin/authorize", TencentWeiboServer::authorize);
		ServerStandIn.handle("/cgi-bin/access_token", TencentWeiboServer::accessToken);
	}

	/** GET /cgi-bin/request_token oauth_callback [clientip]: a new request token, kept with its callback; "oauth_token=..&oauth_token_secret=..&oauth_callback_confirmed=true". */
	private static ServerStandIn.Response requestToken(String path, Map<String, String> p, byte[] body) {
		String callback = p.get("oauth_callback");
		if (callback == null || callback.isEmpty()) return text(400, "missing oauth_callback");
		JSONObject t = new JSONObject();
		t.put("requestToken", random(16));
		t.put("requestSecret", random(16));
		t.put("callback", callback);
		t.put("clientip", p.get("clientip"));
		ServerStandIn.section("tencentTokens").add(t);
		return text(200, "oauth_token=" + t.getString("requestToken") + "&oauth_token_secret=" + t.getString("requestSecret")
				+ "&oauth_callback_confirmed=true");
	}

	/**
	 * GET /cgi-bin/authorize oauth_token: the page where the user grants access; it gives the token a verifier and links to
	 * the callback with ?oauth_token=..&oauth_verifier=.. (the link has id "authorize"). 400 for an unknown or used token.
	 */
	private static ServerStandIn.Response authorize(String path, Map<String, String> p, byte[] body) throws UnsupportedEncodingException {
		JSONObject t = find(p.get("oauth_token"));
		if (t == null) return html(400, "<p>授权失败：oauth_token 无效或已使用</p>");
		if (t.getString("verifier") == null) t.put("verifier", String.format("%06d", RANDOM.nextInt(1000000)));
		String callback = t.getString("callback");
		String back = callback + (callback.indexOf('?') < 0 ? "?" : "&") + "oauth_token=" + URLEncoder.encode(t.getString("requestToken"), "UTF-8")
				+ "&oauth_verifier=" + t.getString("verifier");
		return html(200, "<p>应用请求访问你的腾讯微博帐号（发表微博）。</p>\n<p><a id=\"authorize\" href=\""
				+ back.replace("&", "&amp;").replace("\"", "&quot;") + "\">授权</a></p>");
	}

	/** GET /cgi-bin/access_token oauth_token oauth_verifier: for an authorized request token, the access token and secret (once); else 401. */
	private static ServerStandIn.Response accessToken(String path, Map<String, String> p, byte[] body) {
		JSONObject t = find(p.get("oauth_token"));
		if (t == null || t.getString("verifier") == null || !t.getString("verifier").equals(p.get("oauth_verifier"))) {
			return text(401, "invalid oauth_token or oauth_verifier");
		}
		t.put("accessToken", random(16));
		t.put("accessSecret", random(16));
		return text(200, "oauth_token=" + t.getString("accessToken") + "&oauth_token_secret=" + t.getString("accessSecret"));
	}

	/** The kept request token not yet traded for an access token, or null. */
	private static JSONObject find(String requestToken) {
		if (requestToken == null) return null;
		for (Object o : ServerStandIn.section("tencentTokens")) {
			JSONObject t = (JSONObject) o;
			if (requestToken.equals(t.getString("requestToken")) && t.getString("accessToken") == null) return t;
		}
		return null;
	}

	private static String random(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x & 0xff));
		return s.toString();
	}

	private static ServerStandIn.Response text(int code, String s) {
		return new ServerStandIn.Response(code, "text/plain;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static ServerStandIn.Response html(int code, String content) {
		String page = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>腾讯微博 授权</title></head><body>\n" + content + "\n</body></html>\n";
		return new ServerStandIn.Response(code, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}
}
