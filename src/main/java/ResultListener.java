public interface ResultListener {
	/**
	 * Takes a single Place; onComplete carries no data.
	 */
	void onResult(Place result);
	void onComplete();
}
