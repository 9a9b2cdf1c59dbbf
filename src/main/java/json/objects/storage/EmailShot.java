/*
 * Mutable record of one bulk email job: its subject, body and string filters, sent count, last
 * recipient id and last send time, the complete, paused and test flags, and a list of accumulated
 * error messages.
 */
package json.objects.storage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class EmailShot implements Serializable {
	/**
	 * Starts empty, so addErrorMessage, clearErrorMessages and getErrorCount work on a fresh
	 * instance; the other object fields stay null until set.
	 */
	private ArrayList<String> errorMessages = new ArrayList<>();
	private String emailBody;
	private String emailId;
	private String emailSubject;
	private long emailsSent;
	private HashMap<String, String> filters;
	private boolean isComplete;
	private boolean isPaused;
	private boolean isTest;

	private long lastEmailTime;

	private String lastIdSentTo;

	public void addErrorMessage(String message) {
		errorMessages.add(message);
	}

	public void clearErrorMessages() {
		errorMessages.clear();
	}

	public String getEmailBody() {
		return emailBody;
	}

	public String getEmailId() {
		return emailId;
	}

	public String getEmailSubject() {
		return emailSubject;
	}

	public long getEmailsSent() {
		return emailsSent;
	}

	/**
	 * Counts the stored messages, so it drops to 0 after clearErrorMessages.
	 */
	public int getErrorCount() {
		return errorMessages.size();
	}

	/**
	 * Returns the stored map itself, so a caller's changes to it show up in this object.
	 */
	public HashMap<String, String> getFilters() {
		return filters;
	}

	public long getLastEmailTime() {
		return lastEmailTime;
	}

	public String getLastIdSentTo() {
		return lastIdSentTo;
	}

	/**
	 * Adds one to the sent count; setEmailsSent replaces the count outright.
	 */
	public void incrementEmailsSent() {
		emailsSent++;
	}

	public boolean isComplete() {
		return isComplete;
	}

	public boolean isPaused() {
		return isPaused;
	}

	public boolean isTest() {
		return isTest;
	}

	public void setEmailBody(String emailBody) {
		this.emailBody = emailBody;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
	}

	public void setEmailsSent(long i) {
		emailsSent = i;
	}

	public void setFilters(HashMap<String, String> filters) {
		this.filters = filters;
	}

	public void setIsComplete(boolean complete) {
		this.isComplete = complete;		
	}

	public void setIsPaused(boolean isPaused) {
		this.isPaused = isPaused;		
	}

	public void setIsTest(boolean isTest) {
		this.isTest = isTest;
	}

	public void setLastEmailTime(long lastEmailTime) {
		this.lastEmailTime = lastEmailTime;
	}

	public void setLastIdSentTo(String string) {
		lastIdSentTo = string;
	}
}
