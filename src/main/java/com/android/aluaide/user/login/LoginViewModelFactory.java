/*
 * Lets ViewModelProvider build a LoginViewModel, whose constructor needs a repository. It passes a
 * new LoginDataSource to LoginRepository.getInstance and hands the returned repository to the view
 * model.
 */
package com.android.aluaide.user.login;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.android.aluaide.user.data.LoginDataSource;
import com.android.aluaide.user.data.LoginRepository;

/**
 * ViewModel provider factory to instantiate LoginViewModel.
 * Required given LoginViewModel has a non-empty constructor
 */
public class LoginViewModelFactory implements ViewModelProvider.Factory {

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also accepts a request for ViewModel itself or any other supertype of
        // LoginViewModel. Any other class is rejected with an exception.
        if (modelClass.isAssignableFrom(LoginViewModel.class)) {
            return (T) new LoginViewModel(LoginRepository.getInstance(new LoginDataSource()));
        } else {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
