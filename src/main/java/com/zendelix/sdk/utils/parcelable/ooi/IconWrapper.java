/*
 * Lets an Icon travel through an Android Parcel by wrapping it: writeParcel stores its url, color
 * and name as three strings, and readParcel rebuilds an Icon from them with the Icon builder.
 * CREATOR has the platform recreate wrappers through the private Parcel constructor.
 */
package com.zendelix.sdk.utils.parcelable.ooi;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendelix.sdk.objects.category.Icon;
import com.zendelix.sdk.utils.parcelable.BaseParcelableWrapper;

class IconWrapper extends BaseParcelableWrapper<Icon> {

  public static final Parcelable.Creator<IconWrapper> CREATOR = new Parcelable.Creator<IconWrapper>() {
    @Override
    public IconWrapper createFromParcel(Parcel parcel) {
      return new IconWrapper(parcel);
    }

    @Override
    public IconWrapper[] newArray(int size) {
      return new IconWrapper[size];
    }
  };

  public IconWrapper(Icon wrapped) {
    super(wrapped);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public Icon readParcel(Parcel parcel) {
    // A Parcel has no field names, so these reads must follow writeParcel's order exactly;
    // changing one side alone would swap values between fields.
    String url = parcel.readString();
    String color = parcel.readString();
    String name = parcel.readString();
    return Icon.builder()
      .url(url)
      .color(color)
      .name(name)
      .build();
  }

  @Override
  public void writeParcel(Icon wrapped, Parcel parcel, int flags) {
    parcel.writeString(wrapped.getUrl());
    parcel.writeString(wrapped.getColor());
    parcel.writeString(wrapped.getName());
  }

  private IconWrapper(Parcel parcel) {
    super(parcel);
  }
}
