package com.zendelix.sdk.utils.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/** A Parcelable around a non-parcelable value: subclasses write it in writeParcel and read it back in readParcel. */
public abstract class BaseParcelableWrapper<T> implements Parcelable {

    private final T wrapped;

    protected BaseParcelableWrapper(T wrapped) {
        this.wrapped = wrapped;
    }

    protected BaseParcelableWrapper(Parcel parcel) {
        this.wrapped = readParcel(parcel);
    }

    public abstract T readParcel(Parcel parcel);

    public abstract void writeParcel(T wrapped, Parcel parcel, int flags);

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        writeParcel(wrapped, parcel, flags);
    }

    public T getWrapped() {
        return wrapped;
    }
}
