/*
 * A card with no arguments bundle whose type is fixed at 100; all other behaviour comes from
 * CardViewModel.
 */
package com.ixrito.app.viewmodel;

import com.ixrito.app.activities.MainActivity;
import com.ixrito.app.fragments.BaseFragment;

public class NewsViewModel extends CardViewModel {

    public NewsViewModel(MainActivity _context,
                         BaseFragment _fragment) {

        super(_context, null, _fragment);
    }

    @Override
    public int getType() {
        return 100;
    }

}
