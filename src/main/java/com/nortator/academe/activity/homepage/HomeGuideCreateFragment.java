/*
 * Title-bar fragment that adds nothing; all behaviour is inherited.
 */
package com.nortator.academe.activity.homepage;

import com.nortator.academe.activity.foundation.FoundationTitleBarFragment;

public class HomeGuideCreateFragment extends FoundationTitleBarFragment {
}
