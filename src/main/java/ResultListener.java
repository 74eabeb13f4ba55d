public interface ResultListener {
	/**
	 * Takes a single Address2; onComplete carries no data.
	 */
	void onResult(Address2 result);
	void onComplete();
}
