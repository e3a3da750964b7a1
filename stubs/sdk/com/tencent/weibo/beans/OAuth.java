package com.tencent.weibo.beans;

public class OAuth {
	private String oauth_token = "";
	private String oauth_token_secret = "";
	private String oauth_verifier = "";
	private int status = 0;

	public OAuth(String consumerKey, String consumerSecret, String callback) {
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public void setOauth_token(String oauth_token) {
		this.oauth_token = oauth_token;
	}

	public String getOauth_token_secret() {
		return oauth_token_secret;
	}

	public void setOauth_token_secret(String oauth_token_secret) {
		this.oauth_token_secret = oauth_token_secret;
	}

	public void setOauth_verifier(String oauth_verifier) {
		this.oauth_verifier = oauth_verifier;
	}

	public int getStatus() {
		return status;
	}
}
