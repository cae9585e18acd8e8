package com.syrivan.utils;

/** Есть процесс, который можно разбить на фрагменты,
 * внутри этого фрагмента процесс тоже измеряем.
 * Интерфейс, позволяющий отслеживать успешность фрагментов.
 */
public interface ComplexProgressListener extends ProgressListener {
	void onProgressUpdate(int percent, String description);
	/**
	 * Reports progress inside the current fragment, separately from the overall percent.
	 */
	void onSubProgressUpdate(int subPercentsValue);
}
