package ru.dordedor.domofon.prodomofon.ble.core.helpers;

//D8 desugar api outline
