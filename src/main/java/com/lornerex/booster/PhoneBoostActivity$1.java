package com.lornerex.booster;

/**
 * Both fields must be set before posting, and run must execute on the UI thread because it updates
 * a view.
 */
class PhoneBoostActivity$1
    implements Runnable
{

    CharSequence text;
    PhoneBoostActivity activity;

    @Override
    public void run()
    {
        activity.loadingText.setText(text);
    }
}
