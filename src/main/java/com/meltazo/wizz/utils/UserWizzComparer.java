package com.meltazo.wizz.utils;

import com.meltazo.wizz.model.UserWizz;

import java.util.Comparator;

// Orders users by number of wizz sent, highest first.
public class UserWizzComparer implements Comparator<UserWizz> {

    @Override
    public int compare(UserWizz first, UserWizz second) {
        // Compares instead of subtracting, so extreme counts cannot overflow; equal counts give 0.
        return (first.getNbWizzSent() < second.getNbWizzSent())? 1 : (first.getNbWizzSent() > second.getNbWizzSent()) ? -1 : 0;
    }
}
