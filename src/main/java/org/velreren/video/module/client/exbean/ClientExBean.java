/*
 * Carries an action code and a Bundle between modules as a Parcelable. The constructor adds
 * 0x2400000 to actions that carry no module. Parceling writes the superclass state and then
 * mBundle, and reading follows the same order. mContext is never parceled.
 */
package org.velreren.video.module.client.exbean;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.velreren.video.module.icommunication.ModuleBean;

public class ClientExBean extends ModuleBean implements Parcelable
{

    public Bundle mBundle;
	public Context mContext;

    public ClientExBean(int action)
    {
        super();

        if (checkHasModule(action)){
            mAction = action;
        }else {
            // Example: action 0x5 masks to 0, so mAction becomes 0x2400005. Action 0x2400001 masks
            // to 0x2400000 and is kept as is.
            mAction = action | 0x2400000;
        }
    }
    
    // /////////////////////////////////////////////
    // Parcelable implements .
    // /////////////////////////////////////////////

    public static final Creator<ClientExBean> CREATOR = new Creator<ClientExBean>()
    {

        @Override
        public ClientExBean createFromParcel(Parcel in)
        {
            return new ClientExBean(in);
        }

        @Override
        public ClientExBean[] newArray(int size)
        {
            return new ClientExBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeBundle(mBundle);
    }

    protected ClientExBean(Parcel in)
    {
        super(in);
        mBundle = in.readBundle();
    }
    
    // An action already carries a module when any bit above the low 22 bits is set
    private boolean checkHasModule(int action) {
       
       int exceptModuleAction = action & (~0x3fffff);
       
       // The comparison is signed, so an action with bit 31 set masks to a negative value and is
       // treated as carrying no module.
       if (exceptModuleAction > 0)
           return true;
       else
           return false;

    }

}
