package com.mivorio.dev281819.app309019;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState
{
  public static final Parcelable.Creator CREATOR = new SavedStateCreator();
  int savedValue;

  private SlidingPanel$SavedState(Parcel in)
  {
    super(in);
    // Read in writeToParcel's order: superclass state first, then savedValue.
    this.savedValue = in.readInt();
  }

  // used by the creator to reach the private constructor
  SlidingPanel$SavedState(Parcel in, byte marker)
  {
    // The marker byte is ignored; only the parameter list differs.
    this(in);
  }

  @Override
  public void writeToParcel(Parcel out, int flags)
  {
    super.writeToParcel(out, flags);
    out.writeInt(this.savedValue);
  }
}
