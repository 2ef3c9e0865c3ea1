/*
 * Registers five view models in a Koin module as factory definitions, each flagged as a view
 * model. ModuleInit is itself a function of Module, so it can be passed wherever a module builder
 * is expected, and invoke hands the module on to declareViewModels. Every block follows the same
 * order: build the BeanDefinition for the class, attach the definition object and kind, declare it
 * without override, then mark it.
 */
package app.di.modules

import com.app.ui.FeedbackViewModel
import com.client.viewmodel.LoginViewModel
import com.app.ui.RecognitionViewModel
import com.client.viewmodel.SealViewModel
import com.allevan.jterejsjs.jjdheegs.AuthViewModel
import org.koin.androidx.viewmodel.dsl.setIsViewModel
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module

/**
 * Holds no state, so each call declares the same five definitions again on whatever module it
 * receives.
 */
object ModuleInit : (Module) -> Unit {
    override fun invoke(module: Module) {
        declareViewModels(module)
    }

    // Registers each view model as a factory definition in the module
    fun declareViewModels(module: Module) {
        val definition1 = FeedbackDefinition
        // The class is the only non-null constructor argument here.
        val definition = BeanDefinition<FeedbackViewModel>(
            null,
            null,
            FeedbackViewModel::class
        )
        // The definition object and kind are set before declareDefinition, so the entry is
        // complete when the module receives it.
        definition.definition = definition1
        // Kind.Factory makes Koin build a fresh instance on every resolution instead of sharing
        // one.
        definition.kind = Kind.Factory
        val feedbackViewModelBeanDefinition = definition
        // override = false keeps this entry from replacing a definition already registered for the
        // same type.
        module.declareDefinition(
            feedbackViewModelBeanDefinition,
            Options(
                override = false
            )
        )
        // setIsViewModel runs after declareDefinition, but it marks the same object that was passed
        // in, so the registered entry carries the view model flag.
        definition.setIsViewModel()

        // The login block repeats the same sequence; the _2 suffixes only keep the local names
        // apart.
        val definition1_2 = LoginDefinition
        val definition_2 = BeanDefinition<LoginViewModel>(
            null,
            null,
            LoginViewModel::class
        )
        definition_2.definition = definition1_2
        definition_2.kind = Kind.Factory
        val loginViewModelBeanDefinition = definition_2
        module.declareDefinition(
            loginViewModelBeanDefinition,
            Options(
                override = false
            )
        )
        definition_2.setIsViewModel()

        val definition1_3 = SealDefinition
        val definition_3 = BeanDefinition<SealViewModel>(
            null,
            null,
            SealViewModel::class
        )
        definition_3.definition = definition1_3
        definition_3.kind = Kind.Factory
        val sealViewModelBeanDefinition = definition_3
        module.declareDefinition(
            sealViewModelBeanDefinition,
            Options(
                override = false
            )
        )
        definition_3.setIsViewModel()
        
        val definition1_4 = RecognitionDefinition
        val definition_4 = BeanDefinition<RecognitionViewModel>(
            null,
            null,
            RecognitionViewModel::class
        )
        definition_4.definition = definition1_4
        definition_4.kind = Kind.Factory
        val recognitionViewModelBeanDefinition = definition_4
        module.declareDefinition(
            recognitionViewModelBeanDefinition,
            Options(
                override = false
            )
        )
        definition_4.setIsViewModel()

        val definition1_5 = AuthDefinition
        val definition_5 = BeanDefinition<AuthViewModel>(
            null,
            null,
            AuthViewModel::class
        )
        definition_5.definition = definition1_5
        definition_5.kind = Kind.Factory
        val authViewModelBeanDefinition = definition_5
        module.declareDefinition(
            authViewModelBeanDefinition,
            Options(
                override = false
            )
        )
        // Adding a view model means repeating all five steps, including this call, or its entry
        // lacks the view model flag.
        definition_5.setIsViewModel()
    }
}
