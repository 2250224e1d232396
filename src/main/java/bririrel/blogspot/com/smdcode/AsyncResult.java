/*
 * Carries one load outcome to whoever consumes it, in three separate slots: a numeric result code,
 * the loaded data of type T, and an optional first row that the caller sets only when it has one.
 */
package bririrel.blogspot.com.smdcode;

/**
 * Результат загрузки: код (0 - загружено), данные и первая строка файла (подсказки полей поиска).
 */
public class AsyncResult<T> {
    private int mResult;
    private T mData;
    private Items mFirstRow;

    public void setResult(int result) {
        mResult = result;
    }

    public int getResult() {
        return mResult;
    }

    public void setData(T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }

    public void setFirstRow(Items firstRow) {
        mFirstRow = firstRow;
    }

    public Items getFirstRow() {
        return mFirstRow;
    }
}
